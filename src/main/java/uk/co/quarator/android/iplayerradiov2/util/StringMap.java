package uk.co.quarator.android.iplayerradiov2.util;

import java.util.HashMap;

/**
 * String-to-string HashMap with a convenience constructor that puts one pair.
 */
public final class StringMap extends HashMap<String, String> {

    public StringMap(String key, String value) {
        put(key, value);
    }

    public StringMap() {}
}
