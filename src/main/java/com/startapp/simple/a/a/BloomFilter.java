package com.startapp.simple.a.a;

import java.nio.ByteBuffer;

public class b extends e {

    static d a = new d();

    public g b;
    
    b(int hashes, g bits) {
        this.d = hashes;
        this.b = bits;
    }
    
    public static b a(long maxNumOfKeys, double desiredMaxFalsePosRatio)
    {
        // Only the upper bound of p is checked here.
        assert desiredMaxFalsePosRatio <= 1.0 : "Invalid p";
        // p - desired false-positive probability (false-positives/(false-positives + true-negatives))
        // n - max number of keys (elements)
        long n = maxNumOfKeys;
        
        a$a params = a_2.a(a_2.a(n), desiredMaxFalsePosRatio);

        // The filter is built from the hash count and a bit array sized for n keys.
        return new b(params.a, a(n, params.b));
    }
    
    private static g a(long maxNumOfKeys, int bitsPerEntry) {
        // Bit count grows linearly with keys plus a fixed 20, e.g. 100 keys at 5 bits each gives
        // 520.
        return new g(bitsPerEntry * maxNumOfKeys + 20L);
    }
    
    
    static long[] a(ByteBuffer key, int hashes, final long bits)
    {
        long[] indexes = new long[hashes];

        // the second hash is seeded with the first
        long hash1 = f.a(key, key.position(), key.remaining(), 0L);
        long hash2 = f.a(key, key.position(), key.remaining(), hash1);

        // Index i is hash1 + i*hash2 reduced by the bit count, e.g. hash1=10, hash2=3, bits=100
        // gives 10, 13, 16.
        for (int i = 0; i < hashes; i++) {
            // abs is needed because % on a negative long stays negative.
            indexes[i] = Math.abs((hash1 + i * hash2) % bits);
        }
        
        return indexes;
    }

    private long[] c(ByteBuffer key) {
        return a(key, d, b.a());
    }

    public void a(ByteBuffer key) {
        // Adding a key sets every one of its indexes; nothing is ever cleared.
        for(long idx : c(key))
        {
            b.b(idx);
        }
    }
    
    public boolean b(ByteBuffer key) {
        for(long idx : c(key))
        {
            // One unset index proves absence; all set means only "probably present".
            if (!b.e(idx))
                return false;
        }
        return true;
    }
}
