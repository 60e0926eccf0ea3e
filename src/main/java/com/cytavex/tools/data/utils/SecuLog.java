/*
 * Writes secure-storage debug messages to the platform log at debug priority, all under one fixed
 * tag.
 */
package com.cytavex.tools.data.utils;

import android.util.Log;

/**
 * Debug log of the secure storage.
 */
public final class SecuLog {
    private static final String TAG = "SecuLog";

    private SecuLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
