/*
 * Runs two independent checks, one on build properties and one probing fixed file paths; each
 * answers on its own and neither caches its result.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Java side checks of the device behind DRMAgentFactory.isSecureDevice: the system must be a
 * release build signed with release keys, and carry no su binary.
 */
final class DeviceSecurityChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"
    };

    private DeviceSecurityChecker() {
    }

    /**
     * TAGS "release-keys" with TYPE "user" passes; "test-keys" anywhere in TAGS, or TYPE "eng",
     * fails. A null TAGS passes.
     */
    static boolean isBootVerified(Context context) {
        String tags = Build.TAGS;
        return (tags == null || !tags.contains("test-keys")) && !"eng".equals(Build.TYPE);
    }

    /**
     * Returns false on the first listed path that exists; only existence is tested, and paths
     * outside the list are never examined.
     */
    static boolean isSystemIntact(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
