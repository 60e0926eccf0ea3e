/*
 * Lazily creates one process-wide EventBus on the first getInstance call. Its dispatcher posts
 * every delivery to a Handler on the main Looper, so listeners run on the Android main thread in
 * post order.
 */
package uk.co.quarator.iDAuth;

import android.os.Handler;
import android.os.Looper;

public class EventBusProvider {
    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = createBus();
        }
        return instance;
    }

    private static EventBus createBus() {
        return new EventBus(new EventBus.Dispatcher() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        });
    }
}
