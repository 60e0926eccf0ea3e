/*
 * Delivers runnables through a Handler, queueing any that are posted before prepare has created
 * that Handler. prepare binds to the calling thread's Looper when it has one; otherwise it starts
 * a new thread that creates its own Looper and Handler, flushes the queue and keeps looping from
 * then on.
 */
package uk.co.quarator.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class MainThreadDispatcher implements Dispatcher {
    private Handler handler;
    private List<Runnable> pending = new ArrayList<Runnable>();

    @Override
    public void prepare() {
        if (Looper.myLooper() != null) {
            handler = new Handler();
            drainPending();
        } else {
            // Each call from a thread without a Looper starts another such thread.
            new LooperThread().start();
        }
    }

    @Override
    public synchronized void post(Runnable runnable) {
        if (handler == null) {
            pending.add(runnable);
        } else {
            handler.post(runnable);
        }
    }

    private synchronized void drainPending() {
        for (Runnable r : pending) {
            handler.post(r);
        }
        pending = new ArrayList<Runnable>();
    }

    private class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler();
            drainPending();
            Looper.loop();
        }
    }
}
