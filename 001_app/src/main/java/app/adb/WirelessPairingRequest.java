package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;

import n5.k_2;

/**
 * Value object: equality and hash use both the device and the code.
 */
public final class WirelessPairingRequest {
    public final ScannedAdbDevice pairingDevice;
    public final String pairingCode;

    public WirelessPairingRequest(ScannedAdbDevice pairingDevice, String pairingCode) {
        k_2.e(pairingDevice, "pairingDevice");
        k_2.e(pairingCode, "pairingCode");
        this.pairingDevice = pairingDevice;
        this.pairingCode = pairingCode;
    }

    public final String getPairingCode() {
        return pairingCode;
    }

    public final ScannedAdbDevice getPairingDevice() {
        return pairingDevice;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WirelessPairingRequest)) {
            return false;
        }
        WirelessPairingRequest otherRequest = (WirelessPairingRequest) other;
        if (!k_2.a(pairingDevice, otherRequest.pairingDevice)) {
            return false;
        }
        if (!k_2.a(pairingCode, otherRequest.pairingCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Dereferences both fields, so neither may be null.
        return pairingDevice.hashCode() * 31 + pairingCode.hashCode();
    }

    @Override
    public String toString() {
        // The returned string contains the pairing code itself.
        return "WirelessPairingRequest(pairingDevice=" + pairingDevice + ", pairingCode=" + pairingCode + ")";
    }
}
