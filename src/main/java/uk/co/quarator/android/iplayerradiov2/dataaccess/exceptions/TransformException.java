/*
 * A ModelProviderException for failed parsing or mapping. It always takes a message, optionally
 * with the failure that caused it.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * Loaded data could not be turned into its model.
 */
public class TransformException extends ModelProviderException {

	private static final long serialVersionUID = 1L;

	public TransformException(String message) {
		super(message);
	}

	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}
}
