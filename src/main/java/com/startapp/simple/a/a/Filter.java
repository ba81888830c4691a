package com.startapp.simple.a.a;

/**
 * Base of the filter: holds the number of hashes d computed for each key.
 */
public abstract class e {
    public int d;
}
