/*
 * Default full-screen mode. Entering marks the player's full-screen controller active. Exiting
 * deactivates it, which notifies its listeners, and then closes the view. Changes in playback are
 * ignored.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import uk.co.quarator.smpan.SmpPlayer;

public class FullScreenBehaviour implements ModeBehaviour {
    @Override
    public void exit(SmpPlayer player, FullScreenView view, boolean wasPlayingVideo) {
        player.getFullScreenController().deactivate();
        view.finish();
    }

    @Override
    public void enter(SmpPlayer player, FullScreenView view) {
        player.getFullScreenController().activate();
    }

    @Override
    public void onPlayingChanged(SmpPlayer player, boolean playingVideo) {
    }
}
