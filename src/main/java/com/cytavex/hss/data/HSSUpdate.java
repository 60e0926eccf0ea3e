/*
 * Immutable holder of one status code, set at construction and only read afterwards.
 */
package com.cytavex.hss.data;

/**
 * An update of the SDK announced by the server; status code 1 means it is mandatory.
 */
public class HSSUpdate {
    private final int statusCode;

    public HSSUpdate(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
