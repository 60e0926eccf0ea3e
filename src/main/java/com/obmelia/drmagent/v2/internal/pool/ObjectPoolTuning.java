/*
 * Holds BufferPool's per-buffer size cap, 4194304 bytes, which is checked on each release.
 */
package com.obmelia.drmagent.v2.internal.pool;

/**
 * The largest buffer capacity, in bytes, that the buffer pool keeps for reuse.
 */
public final class ObjectPoolTuning {

    public static int sizeLimit = 4 * 1024 * 1024;

    private ObjectPoolTuning() {
    }
}
