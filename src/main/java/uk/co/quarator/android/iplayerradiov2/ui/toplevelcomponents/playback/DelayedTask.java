/*
 * Runs a callback repeatedly, every delayMillis, on a Handler. It runs only while the caller has
 * asked for it through resume/pause and the host is in the foreground through onResume/onPause.
 * Two flags track these conditions. Whichever flag becomes true second starts the timer, and
 * either one becoming false removes the pending post. After each timeout the callback fires and
 * the task reposts itself, so it keeps ticking until one of the conditions ends.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Handler;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.HasActivityCallbacks;

public final class DelayedTask {

    public interface DelayedTaskCallback {
        public void onTimeout();
    }

    private final long delayMillis;
    private boolean inForeground = false;
    private boolean active = false;
    private final DelayedTaskCallback callback;
    private final Handler handler;

    public DelayedTask(HasActivityCallbacks host, long delayMillis, DelayedTaskCallback callback) {
        this.delayMillis = delayMillis;
        this.callback = callback;
        // new Handler() binds to the looper of the constructing thread, so the constructor must
        // run on a thread with a looper, and timeouts run there.
        this.handler = new Handler();
        ActivityCallbacks callbacks = host.getActivityCallbacks();
        callbacks.addResumeListener(new ActivityCallbacks.ActivityResumeListener() {

            @Override
            public void onResume() {
                markStarted();
            }
        });
        callbacks.addPauseListener(new ActivityCallbacks.ActivityPauseListener() {

            @Override
            public void onPause() {
                markStopped();
            }
        });
    }

    private void markStopped() {
        inForeground = false;
        cancel();
    }

    private void markStarted() {
        inForeground = true;
        if (active) {
            restart();
        }
    }

    public void pause() {
        active = false;
        cancel();
    }

    private void cancel() {
        handler.removeCallbacks(timeoutTask);
    }

    public void resume() {
        active = true;
        if (inForeground) {
            restart();
        }
    }

    /**
     * Removing first keeps at most one post pending, so repeated resume calls or onResume while
     * active don't stack timers.
     */
    private void restart() {
        cancel();
        schedule();
    }

    private void schedule() {
        handler.postDelayed(timeoutTask, delayMillis);
    }

    private final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Example: delayMillis 5000 and resumed while in the foreground gives onTimeout at 5
            // s, 10 s, 15 s and so on, until pause or onPause.
            callback.onTimeout();
            schedule();
        }

    };

}
