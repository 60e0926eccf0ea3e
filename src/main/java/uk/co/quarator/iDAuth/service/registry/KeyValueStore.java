/*
 * Contract for a string map with single and bulk access, a snapshot of all entries, and clearing.
 */
package uk.co.quarator.iDAuth.service.registry;

import java.util.Map;

public interface KeyValueStore {
    String get(String key);

    void put(String key, String value);

    void putAll(Map<String, String> keyValues);

    boolean isEmpty();

    Map<String, String> getAll();

    void clear();
}
