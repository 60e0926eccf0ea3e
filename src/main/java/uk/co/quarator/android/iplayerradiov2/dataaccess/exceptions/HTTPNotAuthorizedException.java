/*
 * A ServerErrorException subtype with no added state; each constructor forwards its message and
 * cause to the superclass unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class HTTPNotAuthorizedException extends ServerErrorException {

	private static final long serialVersionUID = 2097660117199448824L;

	public HTTPNotAuthorizedException() {
		super();
	}

	public HTTPNotAuthorizedException(String message) {
		super(message);
	}

	public HTTPNotAuthorizedException(Throwable cause) {
		super(cause);
	}

	public HTTPNotAuthorizedException(String message, Throwable cause) {
		super(message, cause);
	}

}
