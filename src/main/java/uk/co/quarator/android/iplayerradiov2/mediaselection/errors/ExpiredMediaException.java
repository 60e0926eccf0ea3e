/*
 * Marks media the selector reports as gone (HTTP 404 or not-found), and is delivered through
 * onExpired.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection.errors;

public class ExpiredMediaException extends MediaSelectorException {

	public ExpiredMediaException() {
	}
	
	public ExpiredMediaException(String message, Throwable cause) {
		super(message, cause);
	}

}
