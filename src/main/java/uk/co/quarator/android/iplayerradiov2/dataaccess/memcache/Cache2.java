/*
 * Declares a string-keyed cache of Cachable entries that can be read with or without stale
 * entries, stored, removed one at a time or cleared.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memcache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;

public interface Cache2 {
  public abstract <T> Cachable<T> get(String url, boolean allowStale);

  public abstract void clear();

  public abstract void remove(String url);

  public abstract <T> void put(String url, Cachable<T> resource);

}
