package app.bits;

/**
 * The mask and the mask shifted left by s must not overlap. Example: x=0b10, mask=0b01, s=1 gives
 * bs=0b01 and a result of 0b01.
 */
public abstract class BitSwapper {
    /**
     * Swaps bits in parallel at current position with an arbitrary shift using a given {@code mask}.
     *
     * @param x The input value to manipulate.
     * @param mask A bitmask indicating which bits should be swapped.
     * @param s The shift value used to calculate the positions of the bits to be swapped.
     * @return The value with specified bits swapped.
     */
    public static long swapBits(long x, long mask, int s) {
        // Calculate bits to be swapped by finding the difference between the current value and the shifted value,
        // then applying the mask. This step isolates the bits that are allowed to be swapped according to the mask.
        long bs = mask & (x ^ (x >>> s));

        // Apply the swap to the value using XOR. The operation leverages the XOR property where x ^ y ^ x = y,
        // swapping the bits at the two positions in parallel.
        return x ^ bs ^ (bs << s);
    }
}
