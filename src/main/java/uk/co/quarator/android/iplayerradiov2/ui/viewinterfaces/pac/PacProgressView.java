/*
 * Contract for a progress display that takes a position and a duration as longs and can be
 * switched between live and active states.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacProgressView {

    void showProgress();

    void setActive(boolean isActive);

    void setProgress(long currentPosition);

    void setDuration(long mediaPlayerDuration);

    void setLive(boolean isLive);

}
