/*
 * The playback condition the tracker derives and passes to PlaybackStatePresenter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

public enum PlaybackState {
    NOTHING, EXPIRED, SEEKING, LOADING, TIME_REMAINING
}
