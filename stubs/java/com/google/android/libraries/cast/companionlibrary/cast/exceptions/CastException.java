package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's CastException: a command the receiver could not carry
 * out.
 */
public class CastException extends Exception {
}
