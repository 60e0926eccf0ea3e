/*
 * An immutable pair of public final fields: the total cached bytes as a long and the count of
 * cached items.
 */
package com.obmelia.drmagent.v2;

/**
 * Totals of the content held in the agent's cache.
 */
public class DRMCacheStatus {

    public final long mBytesCached;
    public final int mCachedItems;

    public DRMCacheStatus(long bytesCached, int cachedItems) {
        mBytesCached = bytesCached;
        mCachedItems = cachedItems;
    }
}
