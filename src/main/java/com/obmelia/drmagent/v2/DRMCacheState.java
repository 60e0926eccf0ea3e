/*
 * Three levels of caching for one item: none of it, some of it, or all of it.
 */
package com.obmelia.drmagent.v2;

/**
 * How much of a content item is held in the agent's cache.
 */
public enum DRMCacheState {
    NONE,
    PARTIAL,
    COMPLETE
}
