/*
 * Stores a fixed number of bits packed into long words; set and get find the word by index >>> 6
 * and the bit by index & 63, so index 70 is bit 6 of word 1.
 */
package com.startapp.simple.a.a;

/**
 * A fixed-size set of bits, kept in 64-bit words.
 */
public class BitArray {
    private final long bits;
    final long[] words;

    public BitArray(long numBits) {
        this.bits = numBits;
        // Rounds up to whole words, so 100 bits take (100 + 63) / 64 = 2 words.
        this.words = new long[(int) ((numBits + 63) / 64)];
    }

    /** Number of bits in the set. */
    public long capacity() {
        return bits;
    }

    /** Sets the bit at index. */
    public void set(long index) {
        words[(int) (index >>> 6)] |= 1L << (index & 63);
    }

    /** Tells whether the bit at index is set. */
    public boolean get(long index) {
        return (words[(int) (index >>> 6)] & (1L << (index & 63))) != 0;
    }
}
