/*
 * A checked exception carrying only a message, for response-file writes that fail for a reason
 * other than space.
 */
package com.cytavex.tools.requests.exceptions;

/**
 * Writing a response to its file failed for a reason other than a full disk.
 */
public class FileIOException extends Exception {
    public FileIOException(String message) {
        super(message);
    }
}
