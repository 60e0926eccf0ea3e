/*
 * Blocking copy helpers that read from an InputStream into an OutputStream, a byte array or a
 * ByteBuffer. After every successful read they test the thread's interrupt flag with isInterrupted
 * and throw InterruptedException if it is set. Because isInterrupted is used, the flag stays set
 * for the caller.
 */
package com.obmelia.drmagent.v2.internal.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Copies streams in chunks, giving up when the calling thread is interrupted.
 */
public final class StreamCopier {

    private StreamCopier() {
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Interrupted while copying");
        }
    }

    /**
     * Skips the first skip bytes, then copies the rest of the stream in chunks of chunkSize bytes.
     *
     * @return the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out, long skip, int chunkSize) throws IOException, InterruptedException {
        // Stops at the first skip that returns zero or less, so fewer bytes than asked may be
        // skipped, and copying then starts wherever the stream stands.
        while (skip > 0) {
            long skipped = in.skip(skip);
            if (skipped <= 0) {
                break;
            }
            skip -= skipped;
        }
        byte[] chunk = new byte[chunkSize];
        long total = 0;
        int read;
        while ((read = in.read(chunk)) != -1) {
            // The check comes after the read, so a chunk read while the thread is interrupted is
            // dropped rather than written.
            checkInterrupted();
            out.write(chunk, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Reads up to length bytes into the buffer, stopping early at the end of the stream.
     *
     * @return the number of bytes read.
     */
    public static int copy(InputStream in, int length, byte[] buffer) throws IOException, InterruptedException {
        int total = 0;
        // Example: a length of 100 into a 64-byte buffer reads at most 64 bytes, and a length of
        // zero or less reads nothing.
        int limit = Math.min(length, buffer.length);
        int read;
        while (total < limit && (read = in.read(buffer, total, limit - total)) != -1) {
            checkInterrupted();
            total += read;
        }
        return total;
    }

    /**
     * Reads up to length bytes into the buffer from its position on.
     *
     * @return the number of bytes read.
     */
    public static long copy(InputStream in, int length, ByteBuffer buffer) throws IOException, InterruptedException {
        // The chunk size is length clamped to the range 1 to 65536, so a length of 200000 asks for
        // at most 65536 per read until the last 3392. The buffer needs that much room from its
        // position, or put throws BufferOverflowException.
        byte[] chunk = new byte[Math.min(Math.max(length, 1), 64 * 1024)];
        long total = 0;
        int read;
        while (total < length && (read = in.read(chunk, 0, (int) Math.min(chunk.length, length - total))) != -1) {
            checkInterrupted();
            buffer.put(chunk, 0, read);
            total += read;
        }
        return total;
    }
}
