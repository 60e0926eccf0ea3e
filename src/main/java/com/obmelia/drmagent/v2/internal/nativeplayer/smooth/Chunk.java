/*
 * Holds one media segment's request details and its decoded data, with a lock around the data
 * reference so that download workers and readers can set, read and release it from different
 * threads. Release picks one of two cleanup paths from dataOwned: native memory is freed through
 * free, or a pooled ByteBuffer is returned to BufferPool.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Block of data for a given quality and type
 */
public class Chunk {

    public URL url;
    public int index;
    public int bitRate;
    public MediaType type;
    public long timestamp;

    /**
     * Selects the cleanup path in release. True means data carries a native reference in
     * _dataReference, and false means data._data is a pooled buffer. Chunkinator.storeData reads
     * this flag to decide whether to ingest the bytes natively or keep the buffer itself.
     */
    public boolean dataOwned = true;

    /**
     * Guards only the data field; the public fields are read and written without it.
     */
    private Lock lock = new ReentrantLock();
    private DataChunk data;
    public QOSInfo.MediaFragment fragment;


    /**
     * Get the data
     *
     * @return DataChunk
     */
    public final DataChunk getData() {
        lock.lock();
        try {
            return data;
        } finally {
            lock.unlock();
        }
    }


    @Override
    public String toString() {
        return "Chunk{" +
                "_URL=" + this.url +
                ", _index=" + this.index +
                ", _bitRate=" + this.bitRate +
                ", _type=" + this.type +
                ", _data=" + this.data +
                '}';
    }

    /**
     * Release the data held by this chunk, either the native data it owns or its pooled buffer
     */
    public final void release() {
        lock.lock();

        try {
            // A second release finds data null and returns, so calling it twice does nothing.
            if (data == null) {
                return;
            } else if (dataOwned) {
                free(data._dataReference);
                // The DataChunk object can be shared with other Chunks that were given the same
                // instance, so zeroing its fields leaves them holding no stale reference.
                data._dataReference = 0;
                data._dataSize = 0;
            } else if (data._data != null) {
                BufferPool.getInstance().release(data._data);
                data._data = null;
            }

            // Clearing data is what makes getData return null afterwards, and Chunkinator.run
            // treats a chunk with null data as one to download.
            data = null;

            this.fragment = null;
        } finally {
           lock.unlock();
        }
    }

    public static native void free(int reference);

    /**
     * Set the reference of the native buffered data
     *
     * @param dataChunk
     */
    public final void setData(DataChunk dataChunk) {
        // Null is rejected before the lock is taken, because a null data value already means that
        // nothing is held.
        AgentLog.checkNotNull("dataChunk", dataChunk);

        lock.lock();
        try {
            data = dataChunk;
        } finally {
           lock.unlock();
        }
    }
}
