/*
 * Persists a string-to-string map as encrypted JSON in a byte store. Saving turns the map into
 * JSON with Gson, encrypts the bytes and overwrites the store. Loading first writes an encrypted
 * empty map if nothing is stored yet, then reads, decrypts and parses. Crypto and I/O failures are
 * rethrown as TokenStoreException.
 */
package uk.co.quarator.iDAuth.service.registry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import uk.co.quarator.iDAuth.crypto.Crypter;
import uk.co.quarator.iDAuth.crypto.CryptoException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class EncryptedMapStore implements MapStore {

    private final ByteStore store;
    private final Crypter cipher;

    public EncryptedMapStore(ByteStore store, Crypter cipher) {
        this.store = store;
        this.cipher = cipher;
    }

    @Override
    public Map<String, String> load() throws TokenStoreException {
        try {
            // On first use this makes load return an empty map instead of trying to read a file
            // that is not there.
            ensureLoaded(store);
            byte[] bytes = store.read();
            String json = new String(cipher.decrypt(bytes));
            // The anonymous TypeToken subclass keeps the Map<String, String> type arguments that
            // erasure would drop, so Gson builds a map of strings; for example {"k":"v"} parses to
            // a one-entry map.
            Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
            Gson gson = new Gson();
            return gson.fromJson(json, stringStringMap);
        } catch (CryptoException | IOException e) {
            throw new TokenStoreException(e);
        }
    }

    @Override
    public void save(Map<String, String> values) throws TokenStoreException {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(values);
            byte[] data = json.getBytes();
            store.write(cipher.encrypt(data));
        } catch (CryptoException | IOException e) {
            throw new TokenStoreException(e);
        }
    }

    @Override
    public void clear() {
        // The boolean result of delete is not passed on, so clear reports nothing about whether a
        // file was removed.
        store.delete();
    }

    private void ensureLoaded(ByteStore store) throws TokenStoreException {
        if (!store.exists()) {
            save(new HashMap<String, String>());
        }
    }
}
