/*
 * Maps three gradient kinds to the integer codes 0, 1 and 2, and codes back to constants. The
 * static fromValue forwards to a single Companion instance, which scans the constants in
 * declaration order.
 */
package app.shape;

import kotlin.jvm.internal.DefaultConstructorMarker;


public enum GradientType {
    LINEAR(0),
    RADIAL(1),
    SWEEP(2);

    /**
     * Created once during class initialization. The marker constructor just forwards to the
     * no-argument one.
     */
    public static final Companion Companion = new Companion(null);
    public final int value;

    GradientType(int value) {
        this.value = value;
    }

    public static final GradientType fromValue(int value) {
        return GradientType.Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        this();
        }

        // Falls back to LINEAR when no constant has the given value.
        public final GradientType fromValue(int value) {
            // values() returns a new array on each call. The scan stops at the first match: 2
            // yields SWEEP, while 7 or -1 match nothing and leave gradientType null.
            GradientType[] gradientTypeValues = GradientType.values();
            int length = gradientTypeValues.length;
            GradientType gradientType = null;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                GradientType candidate = gradientTypeValues[index];
                if (candidate.getValue() == value) {
                    gradientType = candidate;
                    break;
                }
                index++;
            }
            return gradientType == null ? GradientType.LINEAR : gradientType;
        }
    }

    public final int getValue() {
        return this.value;
    }
}
