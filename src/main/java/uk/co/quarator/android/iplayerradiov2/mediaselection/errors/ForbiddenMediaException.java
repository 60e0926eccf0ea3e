/*
 * Marks an HTTP 403 from the media selector. Unlike ExpiredMediaException, this class is final.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection.errors;

public final class ForbiddenMediaException extends MediaSelectorException {
	public ForbiddenMediaException(String message, Throwable cause) {
		super(message, cause);
	}
}
