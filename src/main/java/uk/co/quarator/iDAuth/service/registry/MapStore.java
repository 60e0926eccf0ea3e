/*
 * Loads, saves and clears a whole string-to-string map at once.
 */
package uk.co.quarator.iDAuth.service.registry;

import java.util.Map;

interface MapStore {

    Map<String, String> load() throws TokenStoreException;

    void save(Map<String, String> values) throws TokenStoreException;

    void clear();

}
