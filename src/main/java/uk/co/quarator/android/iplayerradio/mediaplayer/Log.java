/*
 * Sends debug, info, error and warning messages to Android's log unless logging has been turned
 * off.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

/**
 * The media player's own log, turned off apart from the app's log (see BBCiPlayerRadioApp.initLogging).
 */
public final class Log {
    /**
     * Starts on, so messages go out until setEnabled(false) is called.
     */
    private static boolean sEnabled = true;

    private Log() {
    }

    /**
     * Static, so the switch covers every caller in the process.
     */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (sEnabled) {
            android.util.Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled) {
            android.util.Log.e(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (sEnabled) {
            android.util.Log.w(tag, message);
        }
    }
}
