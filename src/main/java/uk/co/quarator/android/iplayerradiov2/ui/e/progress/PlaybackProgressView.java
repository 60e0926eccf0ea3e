/*
 * Declares a view that shows playback progress as a float fraction complete.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.progress;

public interface PlaybackProgressView {
    void setPlaybackProgress(float fractionComplete);
}
