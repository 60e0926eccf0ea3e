/*
 * Holds an on/off switch for the media player host that is separate from the app's Log class: each
 * of the four level methods forwards to android.util.Log only while the flag is set.
 */
package uk.co.quarator.android.media;

import android.util.Log;

/**
 * Logging switch for the media player host: messages reach logcat only while enabled.
 */
public final class LogFlags {
    /**
     * Starts enabled; setEnabled(false) drops every later message from all four methods.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        LogFlags.enabled = isEnabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
