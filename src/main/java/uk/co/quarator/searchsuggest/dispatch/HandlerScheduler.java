/*
 * Adapts an Android Handler to the Scheduler interface, so delayed commands run on the looper
 * thread that the handler is bound to.
 */
package uk.co.quarator.searchsuggest.dispatch;

import android.os.Handler;

public class HandlerScheduler implements Scheduler {

    private final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postDelayed(Runnable command, int delay) {
        // The int delay widens to the long milliseconds that Handler expects, and the boolean that
        // postDelayed returns is discarded.
        handler.postDelayed(command, delay);
    }
}
