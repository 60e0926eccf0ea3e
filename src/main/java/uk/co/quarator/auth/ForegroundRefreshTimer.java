/*
 * Tracks moves between foreground and background. onBackground records the time and schedules the
 * refresh listener to run 1 s later on the executor. onForeground fires the expiry listener if at
 * least 1 s has passed since then, and it cancels any pending refresh. Both listeners default to
 * no-ops. The Context constructor drives it from the application's activity lifecycle on API 14
 * and up, from a periodic refresher on API 9 to 13, and from nothing below that.
 */
package uk.co.quarator.auth;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Waits and cancels based on moving to the background
 */
class ForegroundRefreshTimer {
    /**
     * Time of the last onBackground, or 0 before any. While it is 0, any clock reading of 1000 or
     * more fires expiry.
     */
    private long lastStartMillis;
    private Clock clock;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingRefresh;
    private ExpiryListener expiryListener = new ExpiryListener() {
        @Override public void onExpired() {}
    };

    interface ExpiryListener {
        void onExpired();
    }

    interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener = new RefreshListener() {
        @Override public void onRefresh() {}
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshListener.onRefresh();
        }
    };

    ForegroundRefreshTimer(Clock clock, ScheduledExecutorService executorService) {
        this.clock = clock;
        this.executor = executorService;
    }

    ForegroundRefreshTimer(Context context) {
        this(new WallClock(), Executors.newSingleThreadScheduledExecutor());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            new PeriodicRefresher(this);
        }
    }

    void setExpiryListener(ExpiryListener expiryListener) {
        this.expiryListener = expiryListener;
    }

    void onForeground() {
        // Example: background at 5000 and foreground at 5600 fire nothing; foreground at 6000
        // fires expiry.
        if (clock.now() >= this.lastStartMillis + 1000) {
            expiryListener.onExpired();
        }

        ScheduledFuture<?> pendingRefresh = this.pendingRefresh;
        if (pendingRefresh != null) {
            // Interrupts the task if it is running; cancelling one that already ran has no effect.
            pendingRefresh.cancel(true);
        }
    }

    void onBackground() {
        lastStartMillis = clock.now();
        pendingRefresh = executor.schedule(refreshTask, 1000, TimeUnit.MILLISECONDS);
    }

    void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
