/*
 * Combines RootChecker's verdict with an emulator test that matches lowercased Build fields
 * against known emulator markers; any single hit makes the device count as compromised.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Whether the device can be trusted with protected content: not rooted, and not an emulator.
 */
final class DeviceIntegrity {
    private DeviceIntegrity() {
    }

    static boolean isCompromised(Context context) {
        return RootChecker.isRooted(context) || isEmulator();
    }

    static boolean isEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        // One marker is enough: hardware ranchu alone returns true, while a generic brand counts
        // only when the device name also starts with generic.
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("sdk_gphone")
                || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"));
    }

    private static String lower(String value) {
        // A null field becomes an empty string, which matches none of the markers and cannot
        // throw.
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
