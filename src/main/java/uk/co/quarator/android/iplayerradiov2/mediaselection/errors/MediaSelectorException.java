/*
 * Checked base exception for media selection failures. The two-argument form keeps the selector
 * error as cause, and that cause may be null.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection.errors;

public class MediaSelectorException extends Exception {

	public MediaSelectorException() {
	}

	public MediaSelectorException(Throwable e) {
		super(e);
	}

	public MediaSelectorException(String messageString, Throwable e) {
		super(messageString, e);
	}
}
