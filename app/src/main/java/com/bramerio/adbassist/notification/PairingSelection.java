package com.bramerio.adbassist.notification;

import com.bramerio.adbassist.model.ScannedAdbDevice;
import kotlin.jvm.internal.Intrinsics;


/**
 * What the pairing notification offers: still searching, or one found pairing service.
 */
public interface PairingSelection {

    /**
     * Stateless singleton with type-only equality.
     */
    final class Searching implements PairingSelection {
        public static final Searching INSTANCE = new Searching();

        public String toString() {
            return "Searching";
        }
    }

    /**
     * Two selections are equal when their devices are equal.
     */
    final class Found implements PairingSelection {
        public final ScannedAdbDevice device;

        public Found(ScannedAdbDevice device) {
            Intrinsics.checkNotNullParameter(device, "device");
            this.device = device;
        }

        public final ScannedAdbDevice getDevice() {
            return this.device;
        }

        public boolean equals(Object obj) {
            return this == obj || (obj instanceof Found && Intrinsics.areEqual(this.device, ((Found) obj).device));
        }

        public int hashCode() {
            return this.device.hashCode();
        }

        public String toString() {
            return "Found(device=" + this.device + ")";
        }
    }
}
