/*
 * ErrorDetails with a fixed code and a description supplied by the caller. getCdn keeps the
 * interface default.
 */
package uk.co.quarator.smpan.player.error;

/**
 * The player could not play the media; the description is the player's own message.
 */
public final class PlaybackError implements ErrorDetails {
    private final String description;

    public PlaybackError(String description) {
        this.description = description;
    }

    @Override
    public String getErrorCode() {
        return "5000";
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Example: new PlaybackError("decoder failed") prints as 5000 decoder failed.
        return getErrorCode() + " " + description;
    }
}
