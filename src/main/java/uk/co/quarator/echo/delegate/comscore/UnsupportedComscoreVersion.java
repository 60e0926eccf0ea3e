/*
 * Unchecked exception that carries only a message, so it can pass through methods that do not
 * declare it.
 */
package uk.co.quarator.echo.delegate.comscore;

/**
 * Thrown when the comScore library present is older than the delegate supports.
 */
public class UnsupportedComscoreVersion extends RuntimeException {

    public UnsupportedComscoreVersion(String message) {
        super(message);
    }
}
