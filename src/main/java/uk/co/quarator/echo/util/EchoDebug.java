/*
 * Holds one static volatile flag that every method reads at call time, so enabling or disabling
 * takes effect at once on all threads.
 */
package uk.co.quarator.echo.util;

import android.util.Log;

/**
 * Process-wide debug switch of Echo. With debug on, problems are logged and cleaning or misuse
 * errors are thrown; with it off they are ignored.
 */
public final class EchoDebug {

    private static final String TAG = "Echo";

    public static volatile boolean debugEnabled = false;

    private EchoDebug() {
    }

    public static void enable() {
        debugEnabled = true;
    }

    public static void disable() {
        debugEnabled = false;
    }

    public static void log(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * In debug mode logs the exception, and throws it as well when rethrow is true.
     */
    public static void report(RuntimeException e, boolean rethrow) {
        // With debug off nothing happens, not even logging, and the caller carries on past the
        // failure. With debug on and rethrow false, the exception is only logged.
        if (debugEnabled) {
            Log.w(TAG, e);
            if (rethrow) {
                throw e;
            }
        }
    }

    /**
     * Throws IllegalArgumentException with the message in debug mode only.
     */
    public static void reportError(String message) {
        if (debugEnabled) {
            throw new IllegalArgumentException(message);
        }
    }
}
