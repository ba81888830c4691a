package com.startapp.simple.a.a;

/**
 * Holds the values b.a(long, double) uses: a becomes the hash count and b the bits per entry.
 */
public class a$a {
    final int a;
    final int b;

    public a$a(int k, int bitsPerEntry) {
        this.a = k;
        this.b = bitsPerEntry;
    }

    @Override
    public String toString() {
        return String.format("BS(K=%d, bPE=%d)", a, b);
    }
}
