/*
 * A ModelProviderException for a lost connection, with no message of its own; it can carry the
 * underlying failure as its cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * No network connection; a task that fails with it is retried after the offline delay.
 */
public class NotConnectedException extends ModelProviderException {

	private static final long serialVersionUID = 1L;

	public NotConnectedException() {
		super();
	}

	public NotConnectedException(Throwable cause) {
		super(cause);
	}
}
