/*
 * Static helpers that turn bytes into lower-case hexadecimal and back, and regroup a hex hash into
 * UUID form.
 */
package com.cytavex.hss.utils;

import java.util.Locale;

/**
 * Hexadecimal helpers of the HSS requests.
 */
public final class HSSUtils {
    private HSSUtils() {
    }

    /** Lower-case hexadecimal, two characters a byte. */
    public static String getHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xf masks undo sign extension: byte 0xAB, which is -85, gives high 10 and low
            // 11 and is written as ab.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Bytes of a hexadecimal string; throws IllegalArgumentException on an odd length or a non-hex character. */
    public static byte[] parseHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
            }
            // Example: "7f" gives high 7 and low 15, so the byte is 0x7f; upper-case and
            // lower-case digits both parse.
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * A hexadecimal hash in the 8-4-4-4-12 form of a UUID, upper case, from its first 32 characters.
     */
    public static String formatEUUID(String hash) {
        // Needs at least 32 characters, or substring throws; characters past the 32nd are dropped,
        // so a 40-character hash still gives a 36-character result.
        String h = hash.toUpperCase(Locale.US);
        return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                + h.substring(16, 20) + "-" + h.substring(20, 32);
    }
}
