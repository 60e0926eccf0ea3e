/*
 * Implements MainHandler by queueing runnables on the main thread's message loop.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main looper, whatever thread it is created or called on.
 */
public final class MainHandlerImpl implements MainHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable runnable) {
        // Post only enqueues the runnable, which runs later, after the caller has returned.
        handler.post(runnable);
    }
}
