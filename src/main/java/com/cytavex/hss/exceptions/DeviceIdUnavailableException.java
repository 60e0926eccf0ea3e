/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package com.cytavex.hss.exceptions;

/**
 * The device id could not be read or is not valid yet.
 */
public class DeviceIdUnavailableException extends Exception {
    public DeviceIdUnavailableException() {
        super("Device id unavailable");
    }
}
