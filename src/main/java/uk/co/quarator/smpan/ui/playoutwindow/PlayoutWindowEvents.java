/*
 * Groups two listener types: one for the video surface's lifetime, which VideoSurface feeds, and
 * one for a touch going down and coming up on the window.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.view.Surface;

/**
 * Listeners of the playout window.
 */
public interface PlayoutWindowEvents {

    /**
     * Told when the video surface can be drawn on and when it goes away.
     */
    interface SurfaceListener {
        void onSurfaceAvailable(Surface surface);

        void onSurfaceDestroyed(Surface surface);
    }

    /**
     * Told when the user touches the playout window and lets go.
     */
    interface SurfaceStateListener {
        void onTouchDown();

        void onTouchUp();
    }
}
