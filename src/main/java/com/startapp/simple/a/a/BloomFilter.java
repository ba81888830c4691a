/*
 * Sizes, fills and queries a Bloom filter over ByteBuffer keys. getFilter takes the hash count and
 * bits per entry from BloomCalculations and builds the BitArray; add sets each index from
 * getHashBuckets, and isPresent needs all of them set. The indexes come from two MurmurHash values
 * over the bytes between the buffer's position and limit, so a key must be presented with the same
 * position and limit for add and isPresent to agree.
 */
package com.startapp.simple.a.a;

import java.nio.ByteBuffer;

public class BloomFilter extends Filter {

    static BloomFilterSerializer serializer = new BloomFilterSerializer();

    public BitArray bitset;
    
    BloomFilter(int hashes, BitArray bits) {
        this.hashCount = hashes;
        this.bitset = bits;
    }
    
    public static BloomFilter getFilter(long maxNumOfKeys, double desiredMaxFalsePosRatio)
    {
        // Only the upper bound of p is checked here.
        assert desiredMaxFalsePosRatio <= 1.0 : "Invalid p";
        // p - desired false-positive probability (false-positives/(false-positives + true-negatives))
        // n - max number of keys (elements)
        long n = maxNumOfKeys;
        
        // For p = 0.01 this yields 7 hashes and 10 bits per entry; a p that no bit count up to the
        // cap can meet throws IllegalArgumentException.
        BloomCalculations.BloomSpecification params = BloomCalculations.computeSpecification(BloomCalculations.maxBitsPerEntry(n), desiredMaxFalsePosRatio);

        // The filter is built from the hash count and a bit array sized for n keys.
        return new BloomFilter(params.hashCount, bitArrayFor(n, params.bitsPerEntry));
    }
    
    private static BitArray bitArrayFor(long maxNumOfKeys, int bitsPerEntry) {
        // Bit count grows linearly with keys plus a fixed 20, e.g. 100 keys at 5 bits each gives
        // 520.
        return new BitArray(bitsPerEntry * maxNumOfKeys + 20L);
    }
    
    
    static long[] getHashBuckets(ByteBuffer key, int hashes, final long bits)
    {
        long[] indexes = new long[hashes];

        // the second hash is seeded with the first
        long hash1 = MurmurHash.hash64(key, key.position(), key.remaining(), 0L);
        long hash2 = MurmurHash.hash64(key, key.position(), key.remaining(), hash1);

        // Index i is hash1 + i*hash2 reduced by the bit count, e.g. hash1=10, hash2=3, bits=100
        // gives 10, 13, 16.
        for (int i = 0; i < hashes; i++) {
            // abs is needed because % on a negative long stays negative.
            indexes[i] = Math.abs((hash1 + i * hash2) % bits);
        }
        
        return indexes;
    }

    private long[] getHashBuckets(ByteBuffer key) {
        // Uses the capacity, not the word count times 64, so indexes stay below the bit count the
        // array was built with.
        return getHashBuckets(key, hashCount, bitset.capacity());
    }

    public void add(ByteBuffer key) {
        // Adding a key sets every one of its indexes; nothing is ever cleared.
        for(long idx : getHashBuckets(key))
        {
            bitset.set(idx);
        }
    }
    
    public boolean isPresent(ByteBuffer key) {
        for(long idx : getHashBuckets(key))
        {
            // One unset index proves absence; all set means only "probably present".
            if (!bitset.get(idx))
                return false;
        }
        return true;
    }
}
