/*
 * Placeholder icon state used before any programme, station or podcast is chosen: it reports the
 * hidden icon, does nothing on refresh, play or pause, and reports itself visible.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;

class HiddenPlayerState implements PlayerIconState {

    @Override
    public PlayerView.PlayerIcon getIconState() {
        return PlayerView.PlayerIcon.HIDDEN;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
    }

}
