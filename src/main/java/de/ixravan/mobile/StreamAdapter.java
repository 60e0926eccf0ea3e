/*
 * Interface only. A tracked player implements these getters so the tracking code can read playback
 * position, size and player details whenever it needs them.
 */
package de.ixravan.mobile;

/**
 * The player side of a tracked stream: SpringStreams polls it for the position and size, and sends
 * its meta data with each sync.
 */
public interface StreamAdapter {

    /**
     * Player and screen details sent with each sync.
     */
    interface Meta {
        String getPlayerName();

        String getPlayerVersion();

        int getScreenWidth();

        int getScreenHeight();
    }

    /**
     * The current playback position in seconds.
     */
    int getPosition();

    int getDuration();

    int getWidth();

    int getHeight();

    Meta getMeta();
}
