/*
 * Maps four shape kinds to the integer codes 0 through 3, and codes back to constants. The static
 * fromValue hands the lookup to a single Companion instance created at class initialization, which
 * scans values() in order.
 */
package app.shape;

import kotlin.jvm.internal.DefaultConstructorMarker;


public enum ShapeType {
    RECTANGLE(0),
    OVAL(1),
    LINE(2),
    RING(3);

    public static final Companion Companion = new Companion(null);
    /**
     * Each code equals its constant's declaration index, but lookup compares this field, not
     * ordinal().
     */
    public final int value;

    ShapeType(int value) {
        this.value = value;
    }

    public static final ShapeType fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        this();
        }

        // Falls back to RECTANGLE when no constant has the given value.
        public final ShapeType fromValue(int value) {
            // The scan ends at the first constant whose code matches: 3 gives RING, while 4
            // matches nothing and leaves shapeType null for the check below.
            ShapeType[] shapeTypeValues = ShapeType.values();
            int length = shapeTypeValues.length;
            ShapeType shapeType = null;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                ShapeType candidate = shapeTypeValues[index];
                if (candidate.getValue() == value) {
                    shapeType = candidate;
                    break;
                }
                index++;
            }
            return shapeType == null ? ShapeType.RECTANGLE : shapeType;
        }
    }

    public final int getValue() {
        return this.value;
    }
}
