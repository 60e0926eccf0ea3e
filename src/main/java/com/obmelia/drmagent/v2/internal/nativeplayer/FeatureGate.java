/*
 * Resolves settings from two static maps: built-in defaults keyed by enum constants or a string,
 * and device overrides keyed by text. setOverrides replaces the overrides wholesale. getValue
 * looks an override up by the key's toString, so an enum key matches a property named after its
 * constant. get and isEnabled both read through the synchronized getValue.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent's feature settings. Each has a default; a device property of the same name (the key's
 * name) overrides it when it is of the same type, or text that reads as that type.
 */
public final class FeatureGate {

    public enum Mp4SettingKey {
        CONTEXT_COUNT,
        CACHE_ENABLED
    }

    public enum NativePlayerSettingKey {
        NATIVE_ENABLED,
        BUFFER_SIZE,
        STRICT_MODE,
        DOWNLOAD_CONCURRENCY;

        public enum BufferSettingKey {
            POOL_SIZE_LIMIT,
            TUNING_SIZE_LIMIT
        }
    }

    public static final class Settings {
        public enum FeatureFlag {
            INVALIDATE_CACHES
        }

        private Settings() {
        }
    }

    private static final Map<Object, Object> defaults = new HashMap<Object, Object>();

    private static final Map<String, Object> overrides = new HashMap<String, Object>();

    static {
        defaults.put(Mp4SettingKey.CONTEXT_COUNT, 0);
        defaults.put(Mp4SettingKey.CACHE_ENABLED, Boolean.FALSE);
        defaults.put(NativePlayerSettingKey.NATIVE_ENABLED, Boolean.FALSE);
        defaults.put(NativePlayerSettingKey.BUFFER_SIZE, 0);
        defaults.put(NativePlayerSettingKey.STRICT_MODE, Boolean.FALSE);
        defaults.put(NativePlayerSettingKey.DOWNLOAD_CONCURRENCY, 1);
        defaults.put(NativePlayerSettingKey.BufferSettingKey.POOL_SIZE_LIMIT, 8);
        defaults.put(NativePlayerSettingKey.BufferSettingKey.TUNING_SIZE_LIMIT, 4 * 1024 * 1024);
        defaults.put(Settings.FeatureFlag.INVALIDATE_CACHES, Boolean.FALSE);
        // 60 * 60 * 1000 is 3600000, one hour in milliseconds.
        defaults.put(FeatureGate$Config$LicenseRenewalThreshold.KEY, 60 * 60 * 1000);
    }

    private FeatureGate() {
    }

    /**
     * Replaces all earlier overrides, and a null map just clears them.
     */
    public static synchronized void setOverrides(Map<String, Object> deviceProperties) {
        overrides.clear();
        if (deviceProperties != null) {
            overrides.putAll(deviceProperties);
        }
    }

    /**
     * A key with no default gives null, whatever the overrides hold. Example: BUFFER_SIZE defaults
     * to 0, and an override of " 512 " gives 512. An override of another type, such as a Long for
     * an Integer default, or text like "yes" for a Boolean, falls back to the default.
     */
    public static synchronized Object getValue(Object key) {
        Object value = defaults.get(key);
        Object override = overrides.get(key.toString());
        if (value == null || override == null) {
            return value;
        }
        if (value.getClass().isInstance(override)) {
            return override;
        }
        if (override instanceof String) {
            String text = ((String) override).trim();
            if (value instanceof Boolean && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
                return Boolean.valueOf(text);
            }
            // Digits outside the int range still match here, and then Integer.valueOf throws
            // NumberFormatException.
            if (value instanceof Integer && text.matches("-?\\d+")) {
                return Integer.valueOf(text);
            }
        }
        return value;
    }

    public static Object get(Object key) {
        return getValue(key);
    }

    /** A setting is on when it is true, or a number above zero. */
    public static boolean isEnabled(Object key) {
        // With the defaults, CONTEXT_COUNT (0) is off and DOWNLOAD_CONCURRENCY (1) is on; a key
        // with no default gives false.
        Object value = getValue(key);
        return Boolean.TRUE.equals(value) || (value instanceof Integer && (Integer) value > 0);
    }
}
