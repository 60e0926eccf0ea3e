/*
 * Posts, on the creating thread's Looper, a runnable that calls onForeground on the timer and
 * reschedules itself every 15 minutes. The first call comes 15 minutes after construction, and the
 * calls continue for as long as that Looper runs.
 */
package uk.co.quarator.auth;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * Periodically triggers a foreground check on API levels without activity lifecycle callbacks.
 */
final class PeriodicRefresher {
    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(15);
    private Handler handler = new Handler();

    PeriodicRefresher(final ForegroundRefreshTimer timer) {
        Runnable refresher = new Runnable() {
            @Override
            public void run() {
                timer.onForeground();
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        };

        handler.postDelayed(refresher, REFRESH_INTERVAL_MS);
    }
}
