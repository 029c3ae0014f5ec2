package app.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;
import com.bramerio.adbassist.standin.usb.UsbAdbDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The USB bridge carries the ADB byte stream of a loopback client to a device on USB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class})
public class UsbAdbBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bridgeNeedsPermissionThenCarriesAdbBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (DeviceStandIn standIn = DeviceStandIn.start(0, folder.getRoot().toPath());
             UsbAdbDevice adb = new UsbAdbDevice("127.0.0.1", standIn.getPort())) {
            UsbDevice device = StandInUsb.attach(context, "/dev/bus/usb/001/002", "Pixel", 1, adb);
            UsbAdbBridge bridge = new UsbAdbBridge(context, device.getDeviceName());
            assertEquals("USB ADB未授权", assertThrows(IOException.class, bridge::start).getMessage());

            ((UsbManager) context.getSystemService(Context.USB_SERVICE)).grantPermission(device);
            try (Socket socket = new Socket("127.0.0.1", bridge.start())) {
                byte[] banner = "host::\0".getBytes(StandardCharsets.US_ASCII);
                OutputStream out = socket.getOutputStream();
                out.write(header(0x4e584e43, 0x01000001, 256 * 1024, banner));
                out.write(banner);
                socket.setSoTimeout(5000);
                byte[] reply = new byte[24];
                new DataInputStream(socket.getInputStream()).readFully(reply);
                // A secure device asks the host to sign a token first.
                assertEquals(0x48545541, ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN).getInt());
            } finally {
                bridge.close();
            }
        }
    }

    private static byte[] header(int command, int arg0, int arg1, byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0).putInt(arg1)
                .putInt(payload.length).putInt(sum).putInt(~command).array();
    }
}
