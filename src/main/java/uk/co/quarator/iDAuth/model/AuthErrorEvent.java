package uk.co.quarator.iDAuth.model;

/**
 * Error event with a timeout. The name is stored but has no getter.
 */
public final class AuthErrorEvent {
    private final String name;
    private final String value;
    private final int timeout;

    public AuthErrorEvent(String name, String value, int timeout) {
        this.name = name;
        this.value = value;
        this.timeout = timeout;
    }

    public String getValue() {
        return this.value;
    }

    public int getTimeout() {
        return this.timeout;
    }
}
