package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * Thrown if there was an Exception accessing a model provider. Allows for a root exception. 
 *
 */

public class ModelProviderException extends Exception {

	private static final long serialVersionUID = 3468265524046521343L;

	/**
	 * The constructors are protected, so only subclasses can be thrown. There is never a bare
	 * instance.
	 */
	protected ModelProviderException() {
		super();
	}

	protected ModelProviderException(String detailMessage) {
		super(detailMessage);
	}

	protected ModelProviderException(Throwable throwable) {
		super(throwable);
	}

	protected ModelProviderException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
