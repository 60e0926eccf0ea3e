/*
 * Keeps a count of dismissals and the time of the latest one.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

public interface DismissStore {
    int getDismissCount();

    void recordDismiss();

    long getLastDismissTime();

    void setLastDismissTime(long time);
}
