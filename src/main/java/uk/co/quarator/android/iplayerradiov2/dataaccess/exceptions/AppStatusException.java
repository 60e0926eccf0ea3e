/*
 * A ModelProviderException that carries the app Status passed to its constructor, read through the
 * public status field.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

import uk.co.quarator.android.iplayerradiov2.dataaccess.status.Status;

public class AppStatusException extends ModelProviderException {

	private static final long	serialVersionUID	= 2239020365432441024L;
	
	/**
	 *  The App Status
	 */
	public final Status status;

	public AppStatusException(Status appStatus) {
		this.status = appStatus;
	}
}
