/*
 * Clock contract: start and stop the count, read the position, or set it.
 */
package uk.co.quarator.echo.interfaces;

/**
 * Follows the playhead of the current media between the player's reports.
 */
public interface PlaybackTracker {

    void start();

    void stop();

    long getPosition();

    void updatePosition(long position);
}
