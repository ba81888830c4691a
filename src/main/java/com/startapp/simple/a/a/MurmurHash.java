/*
 * Mixes a seed with the key bytes eight at a time, then folds in the leftover tail, and finishes
 * with shift-and-multiply rounds.
 */
package com.startapp.simple.a.a;

import java.nio.ByteBuffer;

/**
 * Seeded 64-bit hash (MurmurHash64A) of a range of a ByteBuffer.
 */
public class MurmurHash {
    private static final long M = 0xc6a4a7935bd1e995L;
    private static final int R = 47;

    /**
     * Hashes length bytes of key from offset on, read with absolute gets so the buffer's position
     * is left alone.
     */
    public static long hash64(ByteBuffer key, int offset, int length, long seed) {
        long h = seed ^ (length * M);
        // For length 13 this gives one full word and, further down, a 5-byte tail that starts at
        // offset + 8.
        int words = length >> 3;
        for (int i = 0; i < words; i++) {
            int base = offset + (i << 3);
            long k = 0;
            for (int j = 7; j >= 0; j--) {
                // Bytes are assembled little-endian: the byte at base ends up in the lowest eight
                // bits.
                k = (k << 8) | (key.get(base + j) & 0xffL);
            }
            k *= M;
            k ^= k >>> R;
            k *= M;
            h ^= k;
            h *= M;
        }
        int rest = length & 7;
        if (rest > 0) {
            int tail = offset + (words << 3);
            for (int j = rest - 1; j >= 0; j--) {
                h ^= (key.get(tail + j) & 0xffL) << (8 * j);
            }
            h *= M;
        }
        h ^= h >>> R;
        h *= M;
        h ^= h >>> R;
        return h;
    }
}
