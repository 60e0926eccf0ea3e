/*
 * Forwards only the resume and pause callbacks to a ForegroundRefreshTimer and ignores every other
 * lifecycle event; it sees events only once it is registered with the Application.
 */
package uk.co.quarator.auth;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the timer when an activity of the app is resumed or paused. Moving between two activities
 * pauses one and resumes the next within the timer's one-second grace, so only leaving the app
 * lets the background refresh run.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The tracker keeps no state of its own, so resumes and pauses from every activity reach this
     * one timer.
     */
    private final ForegroundRefreshTimer timer;

    ActivityLifecycleTracker(ForegroundRefreshTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        timer.onForeground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When the app switches screens, Android pauses the old activity before resuming the new
        // one, so an onBackground is always followed by an onForeground within the grace.
        timer.onBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
