/*
 * A ModelProviderException for a failed or refused server read, with optional message and cause.
 * All four Throwable constructor forms are passed straight to the parent.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * The server could not be read, or answered with an error.
 */
public class ServerErrorException extends ModelProviderException {

	private static final long serialVersionUID = 1L;

	public ServerErrorException() {
		super();
	}

	public ServerErrorException(String message) {
		super(message);
	}

	public ServerErrorException(Throwable cause) {
		super(cause);
	}

	public ServerErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
