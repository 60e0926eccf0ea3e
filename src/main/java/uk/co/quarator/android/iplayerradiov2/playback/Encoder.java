/*
 * Static helper turning a string into Base64 text.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the playlist handed to the external media player: Base64 of its UTF-8 bytes, on one line.
 */
public final class Encoder {

    private Encoder() {
    }

    public static String encode(String text) {
        // NO_WRAP leaves out the line breaks DEFAULT inserts every 76 characters; e.g. "hi"
        // becomes "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
