/*
 * A streaming sink for a response body, meant to be called as prepare once, then
 * onMoreDataAvailable for each chunk, then onEndReached.
 */
package com.cytavex.tools.requests.handlers;

import java.io.IOException;

/**
 * Takes a response body as it arrives, in place of writing it to memory or to a file.
 */
public interface DataProcessor {
    void prepare() throws IOException;

    void onMoreDataAvailable(byte[] data, int offset, int length) throws IOException;

    void onEndReached() throws IOException;

    /** Called after every attempt that read through this processor, successful or not. */
    void onErrorReading();
}
