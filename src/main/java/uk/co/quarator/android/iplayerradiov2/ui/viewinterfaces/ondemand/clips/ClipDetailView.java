/*
 * A controller marks a clip as video and sets whether it is available.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips;

/**
 * Details of one clip, labelled as a clip or a video.
 */
public interface ClipDetailView {

    void showVideoLabel();

    /**
     * An unavailable clip shows a message saying so.
     */
    void setIsAvailable(boolean isAvailable);
}
