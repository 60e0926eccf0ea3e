/*
 * Immutable, serializable pair of a buffered value and its timestamp. The value is typed as
 * Object, so readers cast it back themselves.
 */
package de.ixravan.util.android;

import java.io.Serializable;

/**
 * An entry of the persistent ring buffer: the buffered object and its creation time in seconds.
 */
public class BufferObject implements Serializable {
    /**
     * The value must itself be Serializable, or writing the entry through Java serialization
     * fails.
     */
    private final Object object;
    private final long createTime;

    public BufferObject(Object object, long createTime) {
        this.object = object;
        this.createTime = createTime;
    }

    public Object getObject() {
        return object;
    }

    public long getCreateTime() {
        return createTime;
    }
}
