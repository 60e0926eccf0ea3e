/*
 * Calls go open, then read repeatedly, then close; when open returns -1, reads continue until read
 * itself returns -1.
 */
package com.obmelia.android.exoplayer.upstream;

import java.io.IOException;

/**
 * A source of media data the player reads: opened on a DataSpec, read in parts, then closed.
 */
public interface DataSource {

    /** @return the length of the data, or -1 when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    /** @return the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;
}
