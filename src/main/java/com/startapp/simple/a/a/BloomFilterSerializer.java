package com.startapp.simple.a.a;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a filter to a data stream and reads it back: the hash count, the bit count, then the bit
 * words.
 */
public class d {

    public void a(b filter, DataOutputStream out) throws IOException {
        out.writeInt(filter.d);
        out.writeLong(filter.b.a());
        for (long word : filter.b.c) {
            out.writeLong(word);
        }
        out.flush();
    }

    public b a(DataInputStream in) throws IOException {
        int hashes = in.readInt();
        g bits = new g(in.readLong());
        for (int i = 0; i < bits.c.length; i++) {
            bits.c[i] = in.readLong();
        }
        return new b(hashes, bits);
    }
}
