/*
 * Sink that is opened, written in chunks, closed, and reports its byte length.
 */
package uk.co.quarator.download.transfer;

import java.io.IOException;

public interface Destination {
    void open() throws IOException;
    void write(byte[] buffer, long bytesRead);
    void close();

    long length();
}
