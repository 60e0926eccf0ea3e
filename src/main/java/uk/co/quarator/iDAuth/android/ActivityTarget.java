/*
 * Holds the activity class that ActivityLauncher uses as its Intent's explicit target.
 */
package uk.co.quarator.iDAuth.android;

public final class ActivityTarget {
    Class activityClass;

    public ActivityTarget(Class activityClass) {
        this.activityClass = activityClass;
    }

    public Class getActivityClass() {
        return this.activityClass;
    }
}
