/*
 * Keeps two buffers of any type and tracks which one is current. A caller takes the current buffer
 * with acquire. swap then hands the outgoing buffer to the swap listener and flips the index
 * between 0 and 1. Only if acquire was called since the last swap does it also pass the new
 * current buffer to the release listener, and each acquire earns at most one such release.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

public final class DoubleBuffer<T> {

    public interface OnBufferSwapped<T> {
        void accept(T buffer);
    }

    public interface OnBufferReleased<T> {
        void accept(T buffer);
    }

    private final T[] buffers = (T[]) new Object[2];

    private final OnBufferSwapped<T> swapListener;
    private final OnBufferReleased<T> releaseListener;

    private int index = 0;

    private boolean swapPending = false;

    public DoubleBuffer(T front, T back, OnBufferSwapped<T> swapListener, OnBufferReleased<T> releaseListener) {
        buffers[0] = front;
        buffers[1] = back;
        this.swapListener = swapListener;
        this.releaseListener = releaseListener;
    }

    public T acquire() {
        swapPending = true;
        return current();
    }

    public T current() {
        return buffers[index];
    }

    public void swap() {
        swapListener.accept(current());
        index ^= 1;
        if (swapPending) {
            swapPending = false;
            releaseListener.accept(current());
        }
    }
}
