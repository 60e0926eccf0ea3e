/*
 * Wraps an upstream DataSource and passes every byte it reads through a native converter,
 * returning the converted output to the caller. The constructor resolves a native context and sets
 * up conversion on it. open opens upstream, opens a conversion for the upstream length, and feeds
 * input until the converter reports an output length. read tops up input while the converter asks
 * for more, then pulls output. close closes upstream and the conversion. The one 256 KiB buffer,
 * the remaining-input count and the conversion handle are shared by these steps, so open must run
 * before read.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.util.Log;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;

import java.io.IOException;

/**
 * Native media encryption conversion datasource
 */
public class HlsEncryptionConversionDataSource implements DataSource {

    private static final String TAG = "HlsEncryptionConversionDataSource";

    private static final int BUFFER_SIZE = 256 * 1024;

    private final byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * Input bytes still expected from upstream. The value -1 means the length is unknown, so each
     * read is limited only by the buffer size.
     */
    private long sourceRemaining;

    private final DataSource upstream;

    /**
     * Output bytes not yet returned, counted down by read, or -1 when unknown. Once it reaches
     * zero or below, read reports end of input at once.
     */
    private long resolvedLength;
    private long contextHandle;

    private long conversionHandle = 0;

    HlsEncryptionConversionDataSource(DataSource upstream) {
        this.upstream = upstream;
        contextHandle = DRMAgentNativeBridge.nativeResolveDaandContextHandle();
        nativeConversionSetup(contextHandle);
    }

    private int fillBuffer() throws IOException {
        // Reads at most one buffer, capped by the remaining length when that is known. With
        // 100,000 bytes remaining it asks for 100,000; with an unknown length it asks for 262,144.
        // With zero remaining it skips upstream and returns -1.
        final int toRead = sourceRemaining == -1L ? buffer.length : (int) Math.min(sourceRemaining, buffer.length);
        int bytesRead = -1;
        if (toRead > 0) {
            bytesRead = upstream.read(buffer, 0, toRead);
            if (bytesRead > 0) {
                if (sourceRemaining != -1L) {
                    sourceRemaining -= bytesRead;
                }

                // Only bytes actually read reach the converter; a result of 0 or -1 adds nothing.
                nativeConversionAddBytes(conversionHandle, buffer,0, bytesRead);
            }
        }

        return bytesRead;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Log.d(TAG, "open: " + dataSpec);
        sourceRemaining = upstream.open(dataSpec);
        conversionHandle = nativeConversionOpen(contextHandle, sourceRemaining);

        // Feeds input until the converter can report an output length. A zero length means it
        // needs more bytes. If upstream ends first, open fails.
        do {
            final int added = fillBuffer();
            resolvedLength = nativeConversionResolveLen(conversionHandle);
            if (resolvedLength == 0 && added == -1) {
                throw new IOException("Input ended before output length was resolved");
            }
        } while (resolvedLength == 0);

        Log.d(TAG, "open done: " + resolvedLength);
        return resolvedLength;
    }

    @Override
    public void close() throws IOException {
        Log.d(TAG, "close");
        upstream.close();
        nativeConversionClose(conversionHandle);
        // Cleared so the closed conversion is not used again.
        conversionHandle = 0;
        Log.d(TAG, "close done");
    }

    @Override
    public int read(byte[] target, final int offset, final int readLength) throws IOException {
        if (resolvedLength != -1L && resolvedLength <= 0) {
            return -1;
        }

        // A negative result from the converter means it has nothing yet; try again
        boolean inputEnded = false;
        while (true) {
            // Input is pulled until the converter has enough or upstream ends. After upstream
            // ends, a negative converter result means end of stream rather than a retry.
            while (nativeConversionShouldBufferMore(conversionHandle)) {
                if (fillBuffer() == -1) {
                    inputEnded = true;
                    break;
                }
            }
            final int bytesRead = nativeConversionRead(conversionHandle, target, offset, readLength);
            if (bytesRead < 0 && inputEnded) {
                return -1;
            }

            if (bytesRead >= 0) {
                if (resolvedLength != -1L) {
                    resolvedLength -= bytesRead;
                }

                return bytesRead;
            }
        }
    }

    private native long nativeConversionOpen(long contextHandle, long inputStreamLength);

    private native void nativeConversionSetup(long contextHandle);

    private native void nativeConversionAddBytes(long conversionHandle, byte[] data, int offset, int length);

    private native int nativeConversionRead(long conversionHandle, byte[] data, int offset, int length);

    private native void nativeConversionClose(long conversionHandle);

    private native long nativeConversionResolveLen(long conversionHandle);

    private native boolean nativeConversionShouldBufferMore(long conversionHandle);
}
