/*
 * Contract for a string-keyed in-memory store of Cachable entries, with lookup, insert, single-key
 * removal and clearing of everything.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;

public interface MemoryCache {

	public <T> Cachable<T> getCachable(String key);

	public <T> void putCachable(String key, Cachable<T> cachable);

	public void removeCachable(String key);

	public void clearAll();
}
