/*
 * Immutable event holding a name, a value and a timeout; only the value can be read, through
 * getReason.
 */
package uk.co.quarator.iDAuth.events;

public final class ErrorEvent {
    private final String name;
    private final String value;
    private final int timeout;

    public ErrorEvent(String name, String value, int timeout) {
        this.name = name;
        this.value = value;
        this.timeout = timeout;
    }

    /**
     * The two-argument form uses a timeout of zero.
     */
    public ErrorEvent(String name, String value) {
        this(name, value, 0);
    }

    /**
     * The reason is the value argument given to either constructor.
     */
    public String getReason() {
        return this.value;
    }
}
