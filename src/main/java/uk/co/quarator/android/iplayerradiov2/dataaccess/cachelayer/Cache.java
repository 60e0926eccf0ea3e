package uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidStorageHintException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Defines how a Cache behaves.
 * 
 * 
 * @param <T> The Type of thing to be cached.
 */

public interface Cache<T> {

	/**
	 * Whether this Cache is suitable for the storage hint. 
	 * 
	 * @param suppliedStorageHint	The storage hint to be checked. 
	 * @return		Whether the supplied storage hint valid for this cache. 
	 */
	boolean validForHint(int suppliedStorageHint);

	/**
	 * Attempts to retrieve an item from the cache if similar enough to that defined by the request.
	 * 
	 * @param request	The request defining (broadly)  the item to retrieve.
	 * @return			The requested item if found in cache.
	 * @throws InvalidStorageHintException  	Thrown if the resource has a storage hint which is not supported by this cache.
	 * @throws NotInCacheException    Thrown if no suitable item found in cache.
	 */
	public Cachable<T> getCachable(Request request) throws InvalidStorageHintException, NotInCacheException;

	/**
	 * Adds an item to the cache, against a url for quick retrieval.
	 * 
	 * @param url		The Resource location.
	 * @param cacheClearancePriority 	The Resource's clearance priority. 
	 * @param cachable		The object to cache against supplied url.
	 * @return				The cached object.
	 * @throws ModelProviderException 
	 */
	@NotNull
	public Cachable<T> addCachable(URL url, int cacheClearancePriority, Cachable<T> cachable) throws ModelProviderException;

	/**
	 * To ensure the storage medium for these requests is valid.
	 * 
	 * @param request
	 */
	public void responseInvalid(Request request);

	/**
	 * Refreshes an already cached item for the supplied url.
	 * 
	 * @param url		The Resource location.
	 * @param cacheClearancePriority 	The Resource's clearance priority. 
	 * @param cachable		The refreshed object.
	 * @return				The refreshed cached object.
	 * @throws ModelProviderException 
	 */
	@NotNull
	public Cachable<T> refreshCachable(URL url, int cacheClearancePriority, Cachable<T> cachable) throws ModelProviderException;

	/**
	 * Thrown if no suitable item found in cache.
	 */
	public static class NotInCacheException extends Exception {

	}

}
