/*
 * A ModelProviderException with no message or cause: its type alone signals the missing endpoint.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions;

/**
 * The config holds no endpoint for the requested feed; a task that fails with it is not retried.
 */
public class EndpointNotFoundException extends ModelProviderException {

	private static final long serialVersionUID = 1L;

	public EndpointNotFoundException() {
		super();
	}
}
