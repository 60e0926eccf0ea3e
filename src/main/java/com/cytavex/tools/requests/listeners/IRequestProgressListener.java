/*
 * One callback given a request id, bytes done and bytes total; its return value sets the next
 * reporting step.
 */
package com.cytavex.tools.requests.listeners;

/**
 * Told of the bytes received so far; the result is how many more bytes to read before the next call,
 * or -1 for no preference.
 */
public interface IRequestProgressListener {
    int onProgressChanged(int requestId, long done, long total);
}
