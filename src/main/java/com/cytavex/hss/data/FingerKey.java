/*
 * Immutable value of path, hash and size, which toJSON turns into an object with the keys path,
 * value and size; note the key field is written under the name path. It is Serializable with a
 * fixed version id, so serialized forms stay compatible while the fields are unchanged.
 */
package com.cytavex.hss.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Fingerprint of one system file: its path, the hash value computed for it and its size.
 */
public class FingerKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;
    private final long size;

    public FingerKey(String key, String value, long size) {
        this.key = key;
        this.value = value;
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getSize() {
        return size;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", key);
        json.put("value", value);
        json.put("size", size);
        return json;
    }
}
