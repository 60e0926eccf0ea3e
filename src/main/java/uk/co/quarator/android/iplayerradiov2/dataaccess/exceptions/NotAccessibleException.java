/*
 * A ModelProviderException subtype with public constructors, whereas the base class's constructors
 * are protected; InvalidStorageHintException builds on it.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * Thrown when resource not accessible.
 *
 */

public class NotAccessibleException extends ModelProviderException{

	public NotAccessibleException() {
		super();
	}

	private static final long	serialVersionUID	= 1L;

	public NotAccessibleException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotAccessibleException(String detailMessage) {
		super(detailMessage);
	}

	public NotAccessibleException(Throwable throwable) {
		super(throwable);
	}

}
