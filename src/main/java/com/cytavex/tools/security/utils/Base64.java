package com.cytavex.tools.security.utils;

/**
 * Standard Base64 without line breaks.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return encodeBytes(source, 0, source.length);
    }

    public static String encodeBytes(byte[] source, int offset, int length) {
        return android.util.Base64.encodeToString(source, offset, length, android.util.Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on text that is not Base64. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(byte[] text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
