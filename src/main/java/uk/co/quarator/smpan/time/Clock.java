/*
 * Wraps an Android Handler so that delays come as a TimeSource. The delay is read once, at posting
 * time, in milliseconds, and removeCallbacks drops every pending post of that same Runnable
 * instance.
 */
package uk.co.quarator.smpan.time;

import android.os.Handler;

/**
 * Runs delayed tasks on the thread of the handler it is given.
 */
public class Clock {
    private final Handler handler;

    public Clock(Handler handler) {
        this.handler = handler;
    }

    public void postDelayed(Runnable task, TimeSource delay) {
        handler.postDelayed(task, delay.getTime());
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }
}
