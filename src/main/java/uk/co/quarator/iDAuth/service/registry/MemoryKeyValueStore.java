/*
 * Keeps a string map in memory in one process-wide instance, so every caller of getInstance shares
 * the same entries.
 */
package uk.co.quarator.iDAuth.service.registry;

import java.util.HashMap;
import java.util.Map;

public class MemoryKeyValueStore implements KeyValueStore {

    private static MemoryKeyValueStore instance;
    private Map<String, String> map;

    private MemoryKeyValueStore() {
        map = new HashMap<>();
    }

    public static MemoryKeyValueStore getInstance() {
        if (instance == null) {
            instance = new MemoryKeyValueStore();
        }
        return instance;
    }

    @Override
    public void putAll(Map<String, String> keyValues) {
        map.clear();
        map.putAll(keyValues);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Map<String, String> getAll() {
        return new HashMap<>(map);
    }

    @Override
    public void put(String key, String value) {
        map.put(key, value);
    }

    @Override
    public String get(String key) {
        return map.get(key);
    }

    @Override
    public void clear() {
        map.clear();
    }
}
