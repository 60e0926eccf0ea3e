/*
 * A checked exception carrying only a message, kept apart from FileIOException so a full disk can
 * be told from other write failures.
 */
package com.cytavex.tools.requests.exceptions;

/**
 * Writing a response to its file failed because the file system has less room left than one buffer.
 */
public class NotEnoughSpaceException extends Exception {
    public NotEnoughSpaceException(String message) {
        super(message);
    }
}
