/*
 * Mutable flag holder that reads false until setPlaying(true) is called, with no synchronisation
 * or change listeners.
 */
package uk.co.quarator.smpan.preferences;

/**
 * Whether the player has been asked to play.
 */
public final class PlaybackPreferences {
    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
