/*
 * Callbacks for the play-pause, rewind, fast-forward and stop controls.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacTransportListener {
    void onPlayPause();

    void onRewind();

    void onFastForward();

    void onStop();
}
