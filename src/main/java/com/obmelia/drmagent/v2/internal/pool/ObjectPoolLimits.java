/*
 * Sets how many released buffers of one capacity BufferPool keeps, and creates the direct buffers
 * it hands out when none is free.
 */
package com.obmelia.drmagent.v2.internal.pool;

import java.nio.ByteBuffer;

/**
 * How many buffers of one capacity the buffer pool keeps, and the allocation of new buffers.
 */
public final class ObjectPoolLimits {

    /**
     * Read on every release; lowering it does not evict buffers already pooled.
     */
    public static int sizeLimit = 8;

    /** A new direct buffer of the capacity. */
    public Object allocate(int capacity) {
        return ByteBuffer.allocateDirect(capacity);
    }
}
