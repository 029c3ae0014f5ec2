/*
 * Tests the USB session path through SessionManager under Robolectric. StandInUsb shadows
 * UsbManager and the device connection, and DeviceStandIn serves ADB on a free local port that
 * UsbAdbDevice exposes as the cable's device. The test opens a session by device name and expects
 * a refusal until permission is granted. It then opens it, runs a shell command, disconnects, and
 * finally detaches the device while a second session is open. open and callback turn the async
 * callback into a CompletableFuture with a bound on the wait.
 */
package app.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.bramerio.adbassist.standin.DeviceStandIn;
import com.bramerio.adbassist.standin.fastboot.StandInUsb;
import com.bramerio.adbassist.standin.usb.UsbAdbDevice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The USB session MainActivity opens and removes: AdbClient through UsbAdbBridge to the device on the cable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInUsb.ManagerShadow.class, StandInUsb.ConnectionShadow.class})
public class UsbAdbBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void usbSessionOpensOnlyWithPermissionAndRemoveDisconnects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (DeviceStandIn standIn = DeviceStandIn.start(0, folder.getRoot().toPath());
             UsbAdbDevice adb = new UsbAdbDevice("127.0.0.1", standIn.getPort())) {
            // The name attach returns is the key SessionManager uses to look up the session.
            String name = StandInUsb.attach(context, "/dev/bus/usb/001/002", "Pixel", 1, adb).getDeviceName();
            AdbClient session = SessionManager.INSTANCE.getUsbSession(name);
            // The failure given to onError arrives as the cause of the ExecutionException that get
            // throws. The refusal text is checked below.
            Throwable refused = assertThrows(ExecutionException.class, () -> open(session, name)).getCause();
            assertEquals("USB ADB未授权", refused.getMessage());

            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Permission is granted for the same device found by name, which lets the next open
            // succeed.
            manager.grantPermission(manager.getDeviceList().get(name));
            assertEquals(Boolean.TRUE, open(session, name));
            assertTrue(session.shell("echo over_usb").contains("over_usb"));

            CompletableFuture<Object> removed = new CompletableFuture<>();
            SessionManager.INSTANCE.disconnectUsb(name, callback(removed));
            assertEquals(Boolean.TRUE, removed.get(10, TimeUnit.SECONDS));
            assertFalse(session.isConnected());
            // After the disconnect the client must drop its connection object, not just report
            // itself disconnected.
            assertNull(session.connection);

            // Unplugging the cable ends the bridge, and with it the session
            AdbClient again = SessionManager.INSTANCE.getUsbSession(name);
            assertEquals(Boolean.TRUE, open(again, name));
            StandInUsb.detach(context, name);
            // The detach ends the session asynchronously, so the test polls for up to 100 × 100
            // ms, which is 10 seconds.
            for (int i = 0; i < 100 && again.isConnected(); i++)
                Thread.sleep(100);
            assertFalse(again.isConnected());
        }
    }

    private static Object open(AdbClient session, String name) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        session.isAdbConnectedAsync(name, callback(result));
        // Waits at most 20 seconds. A missing callback fails with a TimeoutException.
        return result.get(20, TimeUnit.SECONDS);
    }

    // Whichever of onError or onResult runs first settles the future, and CompletableFuture
    // ignores any later completion.
    private static ResultCallback<Object> callback(CompletableFuture<Object> result) {
        return new ResultCallback<Object>() {
            @Override
            public void onError(Throwable throwable) {
                result.completeExceptionally(throwable);
            }

            @Override
            public void onResult(Object value) {
                result.complete(value);
            }
        };
    }
}
