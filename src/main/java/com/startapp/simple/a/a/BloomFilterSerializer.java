/*
 * Writes the hash count, the bit count and then every word, and reads them back in that order. The
 * reader sizes the word array from the bit count it read, so the number of words matches what the
 * writer sent.
 */
package com.startapp.simple.a.a;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a filter to a data stream and reads it back: the hash count, the bit count, then the bit
 * words.
 */
public class BloomFilterSerializer {

    public void serialize(BloomFilter filter, DataOutputStream out) throws IOException {
        out.writeInt(filter.hashCount);
        out.writeLong(filter.bitset.capacity());
        for (long word : filter.bitset.words) {
            out.writeLong(word);
        }
        out.flush();
    }

    public BloomFilter deserialize(DataInputStream in) throws IOException {
        int hashes = in.readInt();
        BitArray bits = new BitArray(in.readLong());
        // A stream that ends early makes readLong throw EOFException rather than return a partly
        // filled filter.
        for (int i = 0; i < bits.words.length; i++) {
            bits.words[i] = in.readLong();
        }
        return new BloomFilter(hashes, bits);
    }
}
