/*
 * Copies each entry into a new JSONObject and recurses into values that are themselves Maps, so
 * nested maps become nested objects; all other values, lists included, go to put unchanged.
 */
package com.cytavex.hss.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Map to JSON, nested maps included.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    public static JSONObject mapToJson(Map<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                // The cast assumes nested maps have String keys.
                @SuppressWarnings("unchecked")
                Map<String, ?> nested = (Map<String, ?>) value;
                value = mapToJson(nested);
            }
            json.put(entry.getKey(), value);
        }
        return json;
    }
}
