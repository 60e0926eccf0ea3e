/*
 * Serves typed tokens from an in-memory string map that is backed by an encrypted persistent map.
 * Values are stored as Gson JSON text. putAll writes them into the memory map and then saves the
 * whole map, while get reads only from memory and parses the JSON into the requested class.
 * Construction fills the memory map from storage only when it is empty, and clear wipes both
 * layers.
 */
package uk.co.quarator.iDAuth.service.registry;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

final class TokenStoreImpl implements TokenStore {

    private final MapStore tokenStore;
    private final KeyValueStore keyValues;

    public TokenStoreImpl(MapStore tokenStore, KeyValueStore keyValues) {
        this.tokenStore = tokenStore;
        this.keyValues = keyValues;

        // Load from persistent storage when the in-memory store is empty
        if (this.keyValues.isEmpty()) {
            // If loading fails, the stack trace is printed and the store starts with no values
            // instead of throwing.
            try {
                this.keyValues.putAll(tokenStore.load());
            } catch (TokenStoreException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void putValue(String key, Object value) {
        // Values are kept as JSON text; for example, the String abc is stored as "abc" with its
        // quotes, and get with String.class parses it back to abc.
        keyValues.put(key, new Gson().toJson(value));
    }

    @Override
    public void putAll(Map<String, Object> values) throws TokenStoreException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            putValue(entry.getKey(), entry.getValue());
        }

        // The full memory map is saved, not only the new entries, because a save overwrites
        // everything stored before.
        tokenStore.save(keyValues.getAll());
    }

    @Override
    public <T> T get(String originalKey, Class<T> klass) {

        String value = keyValues.get(originalKey);
        String keyFound = originalKey;

        // Translate broken key strings
        if (value == null) {

            // If that failed, fall back to getting the value using the canonical name
            value = keyValues.get(klass.getCanonicalName());
            keyFound = klass.getCanonicalName();

            // Last resort: six known key names each map to one fixed alternative key, while any
            // other name is only logged and the value stays null.
            if (value == null) {
                switch (originalKey) {
                    case "ACCESS_TOKEN":
                        keyFound = "uk.co.quarator.iDAuth.g.a.a";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    case "ID_TOKEN":
                        keyFound = "uk.co.quarator.iDAuth.g.a.b";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    case "REFRESH_TOKEN":
                        keyFound = "uk.co.quarator.iDAuth.g.a.c";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    case "COMSCORE_HASHED_USER_ID":
                        keyFound = "uk.co.quarator.iDAuth.g.c.a";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    case "LOCAL_HASHED_USER_ID":
                        keyFound = "uk.co.quarator.iDAuth.g.c.b";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    case "USER_CORE":
                        keyFound = "uk.co.quarator.iDAuth.g.g.c";
                        value = keyValues.get(keyFound);
                        Log.e("TOKENSTORE", "retrieve " + klass.getCanonicalName() + " keyFound: " + keyFound);
                        break;
                    default:
                        Log.e("TOKENSTORE", "Unknown key: " + originalKey);
                }
            }
        }

        Gson s = new Gson();

        // Gson returns null for null input, so a key found nowhere yields null, which is logged
        // with the original key and the last key tried.
        T retrieved = s.fromJson(value, klass);

        if (retrieved == null) {
            Log.e("TOKENSTORE", "failed: " + klass.getCanonicalName() + " originalKey: " + originalKey + " keyFound: " + keyFound);
        }

        return retrieved;
    }

    @Override
    public void clear() {
        // Both layers are cleared, so neither the cache nor a later load from storage brings the
        // old values back.
        tokenStore.clear();
        keyValues.clear();
    }
}
