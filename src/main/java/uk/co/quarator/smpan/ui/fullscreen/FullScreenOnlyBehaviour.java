/*
 * Full-screen-only mode. Entering activates the controller and locks the view to sensor landscape.
 * Exiting pauses the player if video is playing, deactivates the controller and closes the view.
 * onPlayingChanged also pauses whenever it is told that video is playing.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import uk.co.quarator.smpan.SmpPlayer;

public class FullScreenOnlyBehaviour implements ModeBehaviour {
    @Override
    public void exit(SmpPlayer player, FullScreenView view, boolean playingVideo) {
        if (playingVideo) {
            player.pause();
        }
        player.getFullScreenController().deactivate();
        view.finish();
    }

    @Override
    public void enter(SmpPlayer player, FullScreenView view) {
        player.getFullScreenController().activate();
        view.lockOrientation();
    }

    @Override
    public void onPlayingChanged(SmpPlayer player, boolean playingVideo) {
        if (playingVideo) {
            player.pause();
        }
    }

}
