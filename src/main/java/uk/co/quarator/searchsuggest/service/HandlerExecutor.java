/*
 * Executor that posts each runnable to an Android Handler, so it runs later on that handler's
 * thread instead of the caller's.
 */
package uk.co.quarator.searchsuggest.service;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
