/*
 * Adds storage to CachableProvider: a cache says which storage hints it serves, and stores fetched
 * Cachable items by URL and clearance priority, either as new entries or as refreshes of existing
 * ones.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public interface Cache<T> extends CachableProvider<T> {

    public boolean validForHint(int storageHint);
    public Cachable<T> addCachable(URL url, int priority, Cachable<T> cachable) throws ModelProviderException;
    public Cachable<T> refreshCachable(URL url, int priority, Cachable<T> cachable) throws ModelProviderException;
}
