package com.startapp.simple.a.a;

/**
 * A fixed-size set of bits, kept in 64-bit words.
 */
public class g {
    private final long bits;
    final long[] c;

    public g(long numBits) {
        this.bits = numBits;
        this.c = new long[(int) ((numBits + 63) / 64)];
    }

    /** Number of bits in the set. */
    public long a() {
        return bits;
    }

    /** Sets the bit at index. */
    public void b(long index) {
        c[(int) (index >>> 6)] |= 1L << (index & 63);
    }

    /** Tells whether the bit at index is set. */
    public boolean e(long index) {
        return (c[(int) (index >>> 6)] & (1L << (index & 63))) != 0;
    }
}
