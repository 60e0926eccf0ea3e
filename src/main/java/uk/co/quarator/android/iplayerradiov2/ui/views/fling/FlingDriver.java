package uk.co.quarator.android.iplayerradiov2.ui.views.fling;

/**
 * Normalised form of a sequence of input events that are generally interpreted
 * in the context of scrolling.
 */
public interface FlingDriver {
    /**
     * Down, any number of moves, then up. dp is the distance moved since the last event.
     */
    void onTouchDown();
    void onTouchUp();
    void onTouchMove(double dp);
}
