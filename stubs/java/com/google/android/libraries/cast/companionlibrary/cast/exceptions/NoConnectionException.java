package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's NoConnectionException: a command needs a cast session
 * and there is none. Unchecked here, as the tree's callers both catch it and let it pass.
 */
public class NoConnectionException extends RuntimeException {
    public NoConnectionException() {
        super("no cast session");
    }
}
