/*
 * Contract for one icon mode: it reports its icon and visibility, reacts to play and pause
 * presses, and calls StateListener when its icon may have changed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;

public interface PlayerIconState {

    interface StateListener {
        void onStateChanged();
    }

    PlayerView.PlayerIcon getIconState();

    void refresh();

    boolean isVisible();

    void onPlay();

    void onPause();

}
