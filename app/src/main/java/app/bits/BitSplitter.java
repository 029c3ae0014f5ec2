package app.bits;

import androidx.annotation.NonNull;

/**
 * The five swaps interleave the 32-bit halves: high-half bit i goes to bit 2i+1 and low-half bit i
 * to bit 2i.
 */
public abstract class BitSplitter {
    /**
     * result needs room at offset and offset+1. Example: x=0x0000000100000000 gives
     * result[offset]=2 and result[offset+1]=0.
     */
    public static void splitBits(long x, @NonNull long[] result, int offset) {
        // Swap blocks of bits of decreasing size to interleave halves.
        // Each step uses swapBits function to swap bits within a certain range determined by the bit mask and shift amount.
        x = BitSwapper.swapBits(x, 0x00000000FFFF0000L, 16); // Swap blocks of 16 bits
        x = BitSwapper.swapBits(x, 0x0000FF000000FF00L, 8);  // Swap blocks of 8 bits
        x = BitSwapper.swapBits(x, 0x00F000F000F000F0L, 4);  // Swap blocks of 4 bits
        x = BitSwapper.swapBits(x, 0x0C0C0C0C0C0C0C0CL, 2);  // Swap blocks of 2 bits
        x = BitSwapper.swapBits(x, 0x2222222222222222L, 1);  // Swap individual bits

        // Keep the odd bit positions of the interleaved value, then of the value shifted left by one.
        result[offset] = x & 0xAAAAAAAAAAAAAAAAL;
        // Bit 63 is shifted out here; it came from the high half, which is already stored above.
        result[offset + 1] = (x << 1) & 0xAAAAAAAAAAAAAAAAL; 
    }
}
