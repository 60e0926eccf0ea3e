/*
 * Keeps a process-wide pool of direct ByteBuffers, in a stack per capacity. acquire reuses the
 * most recently released buffer of that exact capacity, or allocates one through ObjectPoolLimits.
 * release keeps a buffer only within both size limits, and clear drops everything pooled. All
 * access locks the single instance.
 */
package com.obmelia.drmagent.v2.internal.pool;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses direct byte buffers by capacity. A released buffer is kept while fewer than
 * ObjectPoolLimits.sizeLimit buffers of its capacity are kept and it is no larger than
 * ObjectPoolTuning.sizeLimit.
 */
public final class BufferPool {

    private static final BufferPool instance = new BufferPool();

    private static final ObjectPoolLimits limits = new ObjectPoolLimits();

    private final Map<Integer, Deque<ByteBuffer>> free = new HashMap<Integer, Deque<ByteBuffer>>();

    private BufferPool() {
    }

    public static BufferPool getInstance() {
        return instance;
    }

    public static ObjectPoolLimits getLimits() {
        return limits;
    }

    /** A cleared buffer of the capacity given by the key, an Integer. */
    public synchronized Object acquire(Object capacityKey) {
        // The key must be an Integer, or the cast throws ClassCastException. Only the exact
        // capacity matches, so a request for 4096 never gets an 8192 buffer.
        int capacity = (Integer) capacityKey;
        Deque<ByteBuffer> buffers = free.get(capacity);
        ByteBuffer buffer = buffers == null ? null : buffers.poll();
        if (buffer == null) {
            buffer = (ByteBuffer) limits.allocate(capacity);
        }
        // Resets position to 0 and limit to capacity, because a reused buffer keeps the state its
        // last user left. The contents are not zeroed.
        buffer.clear();
        return buffer;
    }

    public synchronized void release(Object pooled) {
        ByteBuffer buffer = (ByteBuffer) pooled;
        int capacity = buffer.capacity();
        // An oversized buffer is dropped and left to the garbage collector.
        if (capacity > ObjectPoolTuning.sizeLimit) {
            return;
        }
        Deque<ByteBuffer> buffers = free.get(capacity);
        if (buffers == null) {
            buffers = new ArrayDeque<ByteBuffer>();
            free.put(capacity, buffers);
        }
        if (buffers.size() < ObjectPoolLimits.sizeLimit) {
            // push here together with poll in acquire makes reuse last-in, first-out.
            buffers.push(buffer);
        }
    }

    public static void clear() {
        synchronized (instance) {
            instance.free.clear();
        }
    }
}
