/*
 * Checked exception carrying only a message, so every method that throws it must catch or declare
 * it.
 */
package uk.co.quarator.mediaselector;

/**
 * Thrown when a media selection holds no media to play.
 */
public class MediaSelectionException extends Exception {
    public MediaSelectionException(String message) {
        super(message);
    }
}
