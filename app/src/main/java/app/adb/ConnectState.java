/*
 * Models each step and outcome of wireless pairing and connecting as its own ConnectState type, so
 * a state can be told apart by type and compared by value. States that carry no data are
 * singletons reached through INSTANCE. Device states carry a required ScannedAdbDevice, and
 * failure states carry an optional Throwable. Every type overrides equals, hashCode and toString,
 * so two states built from the same data compare equal and hash alike.
 */
package app.adb;

import com.bramerio.adbassist.model.ScannedAdbDevice;
import kotlin.jvm.internal.Intrinsics;


/**
 * Steps and outcomes of the wireless pair-and-connect flow, with value equality for each state.
 */
public interface ConnectState {
    /**
     * The error may be null, and hashCode is then 0.
     */
    final class ConnectFailed implements ConnectState {
        /**
         * Kept exactly as given, with no wrapping, so equality and the printed form follow this
         * one exception object.
         */
        public final Throwable error;

        public ConnectFailed(Throwable error) {
            this.error = error;
        }

        public final Throwable getError() {
            return this.error;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Both failure classes are final, so instanceof admits only ConnectFailed itself and
            // the comparison stays symmetric; a PairingFailed holding the same error is still
            // unequal.
            if (!(obj instanceof ConnectFailed)) {
                return false;
            }
            ConnectFailed connectFailed = (ConnectFailed) obj;
            // Throwable keeps identity equality, so two failures with different exception objects
            // are unequal and a repeated failure still counts as a change.
            if (Intrinsics.areEqual(this.error, connectFailed.error)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            Throwable th = this.error;
            if (th == null) {
                return 0;
            }
            return th.hashCode();
        }

        public String toString() {
            // A null error prints as "ConnectFailed(error=null)", because string concatenation
            // renders null as the word null.
            return "ConnectFailed(error=" + this.error + ")";
        }
    }

    /**
     * Stateless singleton: every instance is equal, so the fixed hashCode stays consistent with
     * equals.
     */
    final class ConnectServiceNotFound implements ConnectState {
        /**
         * The implicit public constructor still allows other instances, which is why equals tests
         * the type rather than identity.
         */
        public static final ConnectServiceNotFound INSTANCE = new ConnectServiceNotFound();

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof ConnectServiceNotFound) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            // Any fixed value works for a type whose instances are all equal, as long as it is the
            // same for every instance.
            return 512750392;
        }

        public String toString() {
            return "ConnectServiceNotFound";
        }
    }

    /**
     * The device is required, and two states are equal when their devices are equal.
     */
    final class Connected implements ConnectState {
        public final ScannedAdbDevice device;

        public Connected(ScannedAdbDevice device) {
            // Rejects a null device at construction, which is what lets hashCode call
            // device.hashCode() without a null check.
            Intrinsics.checkNotNullParameter(device, "device");
            this.device = device;
        }

        public final ScannedAdbDevice getDevice() {
            return this.device;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Connected)) {
                return false;
            }
            Connected connected = (Connected) obj;
            // Intrinsics.areEqual is null-safe and otherwise defers to ScannedAdbDevice.equals, so
            // equality here is only as fine as that class defines it.
            if (Intrinsics.areEqual(this.device, connected.device)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return this.device.hashCode();
        }

        public String toString() {
            return "Connected(device=" + this.device + ")";
        }
    }

    /**
     * Same rules as Connected: a non-null device decides equality and hash.
     */
    final class Connecting implements ConnectState {
        public final ScannedAdbDevice device;

        public Connecting(ScannedAdbDevice device) {
            // Same non-null guard as Connected. Connecting and Connected with one device are still
            // unequal, since each equals requires its own type.
            Intrinsics.checkNotNullParameter(device, "device");
            this.device = device;
        }

        public final ScannedAdbDevice getDevice() {
            return this.device;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Connecting)) {
                return false;
            }
            Connecting connecting = (Connecting) obj;
            if (Intrinsics.areEqual(this.device, connecting.device)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return this.device.hashCode();
        }

        public String toString() {
            return "Connecting(device=" + this.device + ")";
        }
    }

    /**
     * Stateless singleton; equality depends only on the type, so a constant hashCode suffices.
     */
    final class DiscoveringConnectService implements ConnectState {
        /**
         * Reached through INSTANCE; the type check in equals keeps any separately constructed
         * instance equal to it.
         */
        public static final DiscoveringConnectService INSTANCE = new DiscoveringConnectService();

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof DiscoveringConnectService) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return -1391433178;
        }

        public String toString() {
            return "DiscoveringConnectService";
        }
    }

    /**
     * Stateless singleton with type-only equality and a fixed hash.
     */
    final class Pairing implements ConnectState {
        public static final Pairing INSTANCE = new Pairing();

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Pairing) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return -614087862;
        }

        public String toString() {
            return "Pairing";
        }
    }

    /**
     * Like ConnectFailed: the error may be null, and distinct exception objects make distinct
     * states.
     */
    final class PairingFailed implements ConnectState {
        public final Throwable error;

        /**
         * Accepts null, so a failure with no known cause can be represented. Two such states are
         * equal, because areEqual treats two nulls as equal.
         */
        public PairingFailed(Throwable error) {
            this.error = error;
        }

        public final Throwable getError() {
            return this.error;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PairingFailed)) {
                return false;
            }
            PairingFailed pairingFailed = (PairingFailed) obj;
            if (Intrinsics.areEqual(this.error, pairingFailed.error)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            Throwable th = this.error;
            // Null maps to 0 to stay consistent with equals, where two null errors compare equal.
            if (th == null) {
                return 0;
            }
            return th.hashCode();
        }

        public String toString() {
            return "PairingFailed(error=" + this.error + ")";
        }
    }

}
