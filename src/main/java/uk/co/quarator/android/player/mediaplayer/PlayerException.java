/*
 * Checked exception for player creation failures, carrying the underlying cause, such as an
 * IOException.
 */
package uk.co.quarator.android.player.mediaplayer;

public class PlayerException extends Exception {
    public PlayerException() {
    }

    public PlayerException(Throwable e) {
        super(e);
    }
}
