/*
 * Signals that a follows request was refused as unauthenticated; RemoveFollowFeed throws it for
 * HTTP 401 or 403, and each constructor passes straight to ServiceDataException.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ServiceDataException;

public final class NotLoggedInException extends ServiceDataException {
	
	public NotLoggedInException() {
		super();
	}
	
	public NotLoggedInException(String msg) {
		super(msg);
	}

	public NotLoggedInException(Throwable th) {
		super(th);
	}

	public NotLoggedInException(String msg, Throwable th) {
		super(msg,th);
	}
}
