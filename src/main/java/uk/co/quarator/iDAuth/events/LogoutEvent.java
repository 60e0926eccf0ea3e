/*
 * Immutable event holding a name and an integer code; only the code has a getter, so listeners act
 * on the code alone.
 */
package uk.co.quarator.iDAuth.events;

/**
 * Posted by Logout once the stored tokens are cleared. The code is the flow that led to the
 * logout: 1 for sign-in, 3 for registration, which listeners read as a revoked token.
 */
public final class LogoutEvent {
    private final String name;
    private final int code;

    public LogoutEvent(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
