/*
 * Holds one volume level across players, starting at full (1.0): setVolume records it, apply
 * pushes it onto a Player, and reset returns it to 1.0.
 */
package uk.co.quarator.smpan;

import uk.co.quarator.smpan.playback.control.Player;

/**
 * Settings that outlive a player: they are applied to each new player before it starts.
 */
public final class PlayerSettings {
    private static final float FULL_VOLUME = 1.0f;
    private float volume = FULL_VOLUME;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * SmpFactory gives the same instance to both PlaybackController and PlayerController.
     */
    public void apply(Player player) {
        player.setVolume(volume);
    }

    /**
     * The settings are kept for the next player.
     */
    public void onPlayerReleased() {
    }

    /**
     * Back to full volume, once playback has stopped.
     */
    public void reset() {
        volume = FULL_VOLUME;
    }
}
