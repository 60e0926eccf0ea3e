/*
 * Two session states, valid or expired, with no extra data.
 */
package uk.co.quarator.echo.enums;

public enum SessionState {
    VALID,
    EXPIRED
}
