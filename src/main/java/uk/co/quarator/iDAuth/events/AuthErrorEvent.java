package uk.co.quarator.iDAuth.events;

/**
 * Error event with the status code of the failed request. The name is stored but has no getter.
 */
public final class AuthErrorEvent {
    private final String name;
    private final String message;
    private final int statusCode;

    public AuthErrorEvent(String name, String message, int statusCode) {
        this.name = name;
        this.message = message;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
