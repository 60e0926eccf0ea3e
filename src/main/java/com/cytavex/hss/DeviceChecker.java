/*
 * Static helpers that cannot be instantiated: isDebuggable tests the debuggable bit of the
 * application flags, and isRooted only passes the call on to RootChecker.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Checks of the device and of the application build that the agent makes when it starts.
 */
final class DeviceChecker {
    private DeviceChecker() {
    }

    /** Whether the application was built debuggable. */
    static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static boolean isRooted(Context context) {
        return RootChecker.isRooted(context);
    }
}
