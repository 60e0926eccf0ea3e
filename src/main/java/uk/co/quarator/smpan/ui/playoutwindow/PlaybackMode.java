/*
 * The two scale choices that PlayoutWindow.setScaleType takes.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

/**
 * How video fills the playout window: fitted inside it, or cropped to fill its height.
 */
public enum PlaybackMode {
    PLAYBACK_MODE_CENTER_FIT, PLAYBACK_MODE_CENTER_CROP
}
