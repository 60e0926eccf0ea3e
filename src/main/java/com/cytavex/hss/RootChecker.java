/*
 * The checks read the build tags, probe a fixed list of file paths and every PATH directory, and
 * ask the PackageManager for known package names. All state is in the two constant arrays, and the
 * private constructor keeps the class from being instantiated.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Looks for the signs of a rooted device: a build signed with test keys, an su binary, a superuser
 * application or a root manager package.
 */
final class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/cache/su", "/data/su", "/dev/su", "/system/app/Superuser.apk", "/system/app/SuperSU.apk"
    };

    private static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "me.phh.superuser", "com.kingroot.kinguser", "com.kingo.root"
    };

    private RootChecker() {
    }

    static boolean isRooted(Context context) {
        // The || order short-circuits: the file probes run only when the tags show nothing, and
        // the package lookups only when no su file was found.
        return hasTestKeys() || hasSuBinary() || hasRootPackage(context);
    }

    static boolean hasTestKeys() {
        // The null guard keeps contains from throwing when TAGS is absent.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // PATH is searched too, so an su outside the fixed list is still found; empty entries from
        // a doubled or trailing colon are skipped, because they name no directory.
        String pathVariable = System.getenv("PATH");
        if (pathVariable != null) {
            for (String dir : pathVariable.split(":")) {
                if (!dir.isEmpty() && new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasRootPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String name : ROOT_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so reaching
                // the return means that package is installed.
                packageManager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
