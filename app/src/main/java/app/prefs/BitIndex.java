package app.prefs;

/**
 * Keeps only the lowest two bits, so results are 1 to 3; for example 6 gives 2 and 4 gives 1.
 */
public abstract class BitIndex {
    // Returns the lowest two bits of value, or 1 when both are clear.
    public static final int maskedIndexOrDefault(int value) {
        Integer maskedIndex = value & 3;
        if (maskedIndex.intValue() == 0) {
            maskedIndex = null;
        }
        return maskedIndex != null ? maskedIndex.intValue() : 1;
    }
}
