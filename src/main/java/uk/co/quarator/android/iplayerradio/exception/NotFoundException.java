/*
 * A 404 status error that can be made in code without a real response.
 */
package uk.co.quarator.android.iplayerradio.exception;

/**
 * The resource is not there: HTTP status 404, real or synthesised.
 */
public class NotFoundException extends HTTPErrorStatusException {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        // Both constructors fix the status at 404.
        super(404);
    }

    public NotFoundException(String detailMessage) {
        super(detailMessage, 404);
    }
}
