/*
 * Dispatcher that posts each runnable to the Android main looper, so it runs later on the UI
 * thread in posting order.
 */
package uk.co.quarator.http.client;

import android.os.Handler;
import android.os.Looper;

import uk.co.quarator.http.executor.Dispatcher;

public class MainThreadExecutor implements Dispatcher {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
