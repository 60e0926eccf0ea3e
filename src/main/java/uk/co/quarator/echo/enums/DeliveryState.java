/*
 * Three user states, each holding the lower-case string that toString returns, so the constant
 * name itself is never what gets reported.
 */
package uk.co.quarator.echo.enums;

/**
 * The user state delivered with a session change; toString is the value reported and stored.
 */
public enum DeliveryState {
    NONE("none"),
    SIGNED_IN("signed_in"),
    SIGNED_OUT("signed_out");

    private final String value;

    DeliveryState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
