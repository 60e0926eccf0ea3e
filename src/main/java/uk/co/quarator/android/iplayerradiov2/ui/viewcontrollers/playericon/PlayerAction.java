/*
 * The two commands a play request carries: start or pause playback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

public enum PlayerAction {
    PLAY,
    PAUSE
}
