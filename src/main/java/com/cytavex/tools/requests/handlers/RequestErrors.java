/*
 * Lists the ways a request can end; NO_ERROR comes first, so its ordinal is zero and every failure
 * code is positive.
 */
package com.cytavex.tools.requests.handlers;

/**
 * Why a request ended in error; the ordinal is reported as the error code of a failed HSS request.
 */
public enum RequestErrors {
    NO_ERROR,
    HTTP_ERROR_CODE,
    IO_ERROR,
    TIMEOUT_ERROR,
    CLIENT_PROTOCOL_ERROR,
    SERVER_PROTOCOL_ERROR,
    ILLEGAL_ARGUMENT_ERROR,
    FILE_IO_ERROR,
    NOT_ENOUGH_SPACE_ERROR,
    REDIRECTION_CANCELLED,
    CANCELLED
}
