package com.cytavex.tools.requests.handlers;

/**
 * What a request does with a target file that already exists.
 */
public enum RequestFilePolicies {
    /** Delete it and download again. */
    OVERRIDE,
    /** Ask for the rest from its length on and append to it. */
    RESUME
}
