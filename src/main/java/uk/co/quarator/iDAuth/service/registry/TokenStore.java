package uk.co.quarator.iDAuth.service.registry;

import java.util.Map;

/**
 * A store for persisting key-value tokens between sessions.
 */
public interface TokenStore {

    <T> T get(String key, Class<T> klass) throws TokenStoreException;

    void clear() throws TokenStoreException;

    void putAll(Map<String, Object> tokens) throws TokenStoreException;
}
