/*
 * Byte source opened at a start offset, read into buffers until isEof, then closed.
 */
package uk.co.quarator.download.transfer;

import java.io.IOException;

public interface Stream {
    long read(byte[] buffer) throws IOException;
    void open(long startOffset) throws IOException;

    long length();

    boolean isEof();

    void close();
}
