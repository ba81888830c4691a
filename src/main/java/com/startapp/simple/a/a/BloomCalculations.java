/*
 * Turns a key count and a target false-positive rate into a hash count and bits per entry.
 * maxBitsPerEntry caps the bits so the total array stays within range. computeSpecification then
 * walks upward from one bit per entry and returns the first count that meets the target.
 */
package com.startapp.simple.a.a;

/**
 * Chooses the filter's hash count and bits per entry.
 */
public class BloomCalculations {
    /** Bits per entry are never chosen above this. */
    private static final int MAX_BITS_PER_ENTRY = 20;

    /**
     * Holds the values BloomFilter.getFilter(long, double) uses: the hash count and the bits per
     * entry.
     */
    public static class BloomSpecification {
        final int hashCount;
        final int bitsPerEntry;

        public BloomSpecification(int k, int bitsPerEntry) {
            this.hashCount = k;
            this.bitsPerEntry = bitsPerEntry;
        }

        @Override
        public String toString() {
            return String.format("BS(K=%d, bPE=%d)", hashCount, bitsPerEntry);
        }
    }

    /**
     * The most bits per entry that n keys may use, keeping the bit count within what BitArray can
     * hold.
     */
    public static int maxBitsPerEntry(long n) {
        // The numerator is the largest total bit count allowed, and dividing by at least 1 keeps n
        // = 0 from throwing; for n = 10^10 the quotient is 13, below the cap of 20.
        long fit = (64L * Integer.MAX_VALUE - 20) / Math.max(1, n);
        return (int) Math.max(1, Math.min(MAX_BITS_PER_ENTRY, fit));
    }

    /**
     * The fewest bits per entry, up to maxBitsPerEntry, whose best hash count keeps the
     * false-positive probability (1 - e^(-k/bits))^k at or below p; fails when none does.
     */
    public static BloomSpecification computeSpecification(int maxBitsPerEntry, double p) {
        for (int bits = 1; bits <= maxBitsPerEntry; bits++) {
            // k is bits * ln 2 rounded, at least 1; for p = 0.01 the loop stops at 10 bits with k
            // = 7, because 9 bits with k = 6 gives about 0.013.
            int k = (int) Math.max(1, Math.round(bits * Math.log(2)));
            if (Math.pow(1 - Math.exp(-(double) k / bits), k) <= p) {
                return new BloomSpecification(k, bits);
            }
        }
        // A p of zero or below always ends here, since the probability is positive for every k; at
        // 20 bits (k = 14) the best rate reached is about 6.7e-5.
        throw new IllegalArgumentException("False-positive bound " + p + " needs more than "
                + maxBitsPerEntry + " bits per entry");
    }
}
