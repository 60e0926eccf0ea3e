/*
 * Declares accessors for the player's playout window view and its fullscreen controller.
 */
package uk.co.quarator.smpan;

import uk.co.quarator.smpan.ui.fullscreen.FullScreenController;
import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowView;

public interface PlayerViews {
    PlayoutWindowView getPlayoutWindowView();

    FullScreenController getFullscreenView();
}
