package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import java.util.List;

/**
 * Callbacks deliver a Boolean through onResult or a Throwable through onError.
 */
public interface AdbBackend {
    List listDevices() throws InterruptedException;

    void postDelayed(m5.a_2 action);

    void startConnect(ScannedAdbDevice target, ResultCallback callback);

    void startPairing(WirelessPairingRequest request, ResultCallback callback);
}
