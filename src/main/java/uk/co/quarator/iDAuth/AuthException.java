/*
 * Checked exception carrying a message and, optionally, the cause behind it.
 */
package uk.co.quarator.iDAuth;

public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
