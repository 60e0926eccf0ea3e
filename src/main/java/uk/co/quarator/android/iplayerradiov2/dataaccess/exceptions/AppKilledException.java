package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

import uk.co.quarator.android.iplayerradiov2.dataaccess.status.Status;

/**
 * Thrown when the app status reports that the app has been killed. 
 *
 */
public class AppKilledException extends AppStatusException {

	/**
	 * Marks the killed state apart from other app statuses, so callers can catch it on its own.
	 */
	private static final long	serialVersionUID	= -6971218032109250033L;

	public AppKilledException(Status appStatus) {
		super(appStatus);
	}
	
}
