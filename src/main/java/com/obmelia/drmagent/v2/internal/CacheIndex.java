/*
 * Holds the list of cache keys that CacheHelper.loadIndex read from the index file.
 */
package com.obmelia.drmagent.v2.internal;

import java.util.List;

/**
 * The keys of the entries the agent's cache holds on disk.
 */
public class CacheIndex {

    public final List<String> keys;

    /**
     * Keeps the given list itself, not a copy.
     */
    CacheIndex(List<String> keys) {
        this.keys = keys;
    }
}
