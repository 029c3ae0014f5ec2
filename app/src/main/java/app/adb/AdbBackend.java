/*
 * Defines what the wireless ADB flow needs from the device side: listing discovered devices,
 * deferring an action, and starting pairing or connect that report through a ResultCallback.
 */
package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.List;
import kotlin.jvm.functions.Function0;

public interface AdbBackend {
    List listDevices() throws InterruptedException;

    void postDelayed(Function0 action);

    void startConnect(ScannedAdbDevice target, ResultCallback callback);

    void startPairing(WirelessPairingRequest request, ResultCallback callback);
}
