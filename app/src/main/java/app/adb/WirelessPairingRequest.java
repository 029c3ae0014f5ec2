/*
 * Pairs a scanned pairing service with the code entered for it. WirelessAdbManager hands the
 * request to the backend's startPairing, and after a successful pairing reads getPairingDevice as
 * the target that connect matching starts from.
 */
package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;
import kotlin.jvm.internal.Intrinsics;


/**
 * Value object: equality and hash use both the device and the code.
 */
public final class WirelessPairingRequest {
    public final ScannedAdbDevice pairingDevice;
    public final String pairingCode;

    /**
     * Null checks here reject a missing device or code at construction, which is what allows
     * hashCode to dereference both fields.
     */
    public WirelessPairingRequest(ScannedAdbDevice pairingDevice, String pairingCode) {
        Intrinsics.checkNotNullParameter(pairingDevice, "pairingDevice");
        Intrinsics.checkNotNullParameter(pairingCode, "pairingCode");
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
        // areEqual is a null-safe equals, so each field is compared with its own equals method,
        // device first, then code.
        if (!Intrinsics.areEqual(pairingDevice, otherRequest.pairingDevice)) {
            return false;
        }
        if (!Intrinsics.areEqual(pairingCode, otherRequest.pairingCode)) {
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
