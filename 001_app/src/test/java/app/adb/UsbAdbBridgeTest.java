package app.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;
import com.bramerio.adbassist.standin.usb.UsbAdbDevice;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An ADB session over USB: AdbClient through UsbAdbBridge to the device on the cable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class})
public class UsbAdbBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void usbSessionNeedsPermissionThenRunsShell() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdbClient client = new AdbClient();
        try (DeviceStandIn standIn = DeviceStandIn.start(0, folder.getRoot().toPath());
             UsbAdbDevice adb = new UsbAdbDevice("127.0.0.1", standIn.getPort())) {
            UsbDevice device = StandInUsb.attach(context, "/dev/bus/usb/001/002", "Pixel", 1, adb);
            assertEquals("USB ADB未授权",
                    assertThrows(IOException.class, () -> client.isAdbConnected(device.getDeviceName())).getMessage());

            ((UsbManager) context.getSystemService(Context.USB_SERVICE)).grantPermission(device);
            assertTrue(client.isAdbConnected(device.getDeviceName()));
            assertTrue(client.shell("echo over_usb").contains("over_usb"));
            client.disconnect();
            assertFalse(client.isConnected());
        }
    }
}
