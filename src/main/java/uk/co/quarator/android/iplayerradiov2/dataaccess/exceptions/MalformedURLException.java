/*
 * This shares its simple name with java.net.MalformedURLException but is a checked
 * ModelProviderException, so using both in one file needs qualified names.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

public class MalformedURLException extends ModelProviderException {

	private static final long serialVersionUID = -7043910683584420879L;

	public MalformedURLException() {
		super();
	}

	public MalformedURLException(String message) {
		super(message);
	}

	public MalformedURLException(Throwable cause) {
		super(cause);
	}

	public MalformedURLException(String message, Throwable cause) {
		super(message, cause);
	}

}
