/*
 * Three kinds of state change, each holding the lower-case value that toString returns for
 * reporting; for example, ECHO_UPGRADE reports as "echo_upgrade".
 */
package uk.co.quarator.echo.enums;

/**
 * A change of the user's state that the comScore client finds between two sessions; toString is
 * the value reported for it.
 */
public enum StateChangeType {
    FIRST_INSTALL("first_install"),
    ECHO_UPGRADE("echo_upgrade"),
    USER_STATE_CHANGE("user_state_change");

    private final String value;

    StateChangeType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
