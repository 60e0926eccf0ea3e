/*
 * Carries one cache entry's body and metadata; CacheHelper creates, stores and reads these, and
 * getInfo reads the content fields.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

/**
 * One entry of the agent's cache: a response body with the status code and headers it came with.
 * The entry a content's download keeps also names the content and what of it is downloaded; it is
 * complete once the download has finished.
 */
public class CachedChunk {

    public final String key;
    public final String type;
    public int code;
    public String headers;
    /**
     * Neither the constructor nor getData copies this array, so changing the returned bytes
     * changes the entry.
     */
    private final byte[] data;

    /**
     * True by default, so an entry counts as complete unless this is set otherwise or read back
     * from disk as false.
     */
    boolean complete = true;
    long lastRead;
    /**
     * Creation time until store or readEntry overwrites it.
     */
    long lastWrite = System.currentTimeMillis();

    /**
     * Null marks an entry that is not a content's; getInfo returns null for such entries.
     */
    URI uri;
    DRMContent.DownloadAndPlayRequest request;

    CachedChunk(String key, String type, int code, String headers, byte[] data) {
        this.key = key;
        this.type = type;
        this.code = code;
        this.headers = headers;
        this.data = data;
    }

    public int getLength() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Each call gives a new stream starting at the first byte of the same array.
     */
    public InputStream openStream() {
        return new ByteArrayInputStream(data);
    }

    public boolean isComplete() {
        return complete;
    }
}
