/*
 * Signals that no endpoint is configured for a request, so callers can tell it apart from network
 * failures.
 */
package uk.co.quarator.android.iplayerradio.exception;

/**
 * The config holds no endpoint for the requested resource; ModelProviderTask does not retry it.
 */
public class EndpointNotFoundException extends ModelProviderException {

    private static final long serialVersionUID = 1L;

    public EndpointNotFoundException() {
        super();
    }

    /**
     * The message can name the missing resource.
     */
    public EndpointNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
