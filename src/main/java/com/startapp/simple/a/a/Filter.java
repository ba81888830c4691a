/*
 * Holds the per-key hash count that BloomFilter sets in its constructor.
 */
package com.startapp.simple.a.a;

/**
 * Base of the filter: holds the number of hashes computed for each key.
 */
public abstract class Filter {
    public int hashCount;
}
