/*
 * Contract for the bottom bar of the expanded Pac. It covers playing, paused and buffering states,
 * progress with duration, volume and clock controls, the autoplay toggle and the play-queue
 * button, and each tap goes to its own listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public interface PacExpandedView {

    void showPacExpanded();

    void setAutoplayToggleButtonState(boolean toggleOn);

    void hideVolume();

    void setAutoplayToggleButtonListener(TapListener tapListener);

    void setPlayQueueButtonListener(TapListener tapListener);

    void setClockButtonListener(TapListener tapListener);

    void setVolumeButtonEnabled(boolean volumeButtonEnabled);

    void setVolumeIconButtonListener(TapListener tapListener);

    void setVolumeChangedListener(PacVolumeChangedListener pacVolumeChangedListener);

    /**
     * PacVolumeHiddenCallback.EMPTY can be passed when nothing needs to happen on hide.
     */
    void setOnVolumeHiddenCallback(PacVolumeHiddenCallback pacVolumeHiddenCallback);

    void showClock();

    void showVolume();

    void hidePacControls();

    void showPacControls();

    void showPacBuffering();

    void showPacPaused();

    void showPacPlaying();

    /**
     * Progress and duration are ints here, while PacProgressView takes longs.
     */
    void setPacProgressAndDuration(int progress, int totalDuration);

    void setPacProgress(int progress);

    void setPacInteractionListener(PacInteractionListener listener);
}
