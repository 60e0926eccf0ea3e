/*
 * Wraps android.util.Base64: encoding uses NO_WRAP, while decoding uses DEFAULT and turns the
 * platform's IllegalArgumentException into an IOException.
 */
package com.cytavex.tools.security.utils;

import java.io.IOException;

/**
 * Standard Base64 without line breaks.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        // Encodes the whole array; a null source throws NullPointerException on source.length.
        return encodeBytes(source, 0, source.length);
    }

    public static String encodeBytes(byte[] source, int offset, int length) {
        return android.util.Base64.encodeToString(source, offset, length, android.util.Base64.NO_WRAP);
    }

    /** Throws IOException on text that is not Base64. */
    public static byte[] decode(String text) throws IOException {
        // getBytes() uses the platform default charset; Base64 text is plain ASCII, so any
        // ASCII-compatible default gives the same bytes.
        return decode(text.getBytes());
    }

    public static byte[] decode(byte[] text) throws IOException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        }
    }
}
