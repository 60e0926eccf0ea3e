/*
 * Player-control contract: the presenter sets which icon shows and registers a CommandListener for
 * play and pause presses.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface PlayerView {
    void setPlayerIconState(PlayerIcon playerIcon);

    /**
     * HIDDEN is one of the icon states, so the control is hidden through the same setter that
     * picks the other icons.
     */
    public enum PlayerIcon {
        PLAY_AUDIO, PLAY_VIDEO, STOP, PAUSE, HIDDEN
    }

    public interface CommandListener {
        void onPlay();
        void onPause();
    }

    /**
     * Do-nothing listener to register when no play or pause handling is wanted, so callers avoid
     * passing null.
     */
    public class NoOpCommandListener implements CommandListener {
        @Override
        public void onPlay() {}
        @Override
        public void onPause() {}
    }

    void setOnCommandListener(CommandListener commandListener);
}
