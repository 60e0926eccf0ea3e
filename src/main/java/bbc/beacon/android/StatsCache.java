package bbc.beacon.android;

import java.util.Collection;

/**
 * A cache for Sitestat (istats) URLs.
 */
interface StatsCache{
	
	/**
	 * Add a new URL to this cache. 
	 * 
	 * If the insert was successful an Object implementing the {@link IStatsUrlCacheEntry}  
	 * interface is returned. This object can be used to delete the URL from the cache later.
	 * 
	 * If the URL could not be added then a null value will be returned.
	 * @param url A valid, <em>escaped</em> URL. This should not be an empty {@link String} or
	 * contain line breaks.
	 * @return An entry object for the URL added to this cache.
	 */
	IStatsUrlCacheEntry cache(final String url);
	
	/**
	 * Deletes an entry from the stats cache.
	 * @param id The id of the entry to delete.
	 */
	void delete(final long id);
	
	/**
	 * Deletes all the URLs in the stats cache.
	 */
	void deleteAll();
	
	/**
	 * Gets an {@link IStatsUrlCacheEntry} for all of the URLs in the stats cache
	 * @return A {@link Collection} of all the {@link IStatsUrlCacheEntry} objects
	 * in the underlying stats cache database
	 */
	Collection<IStatsUrlCacheEntry> getAll();
	
	/**
	 * Gets the number of URLs in this cache.
	 * @return The number of URLs in this cache. Returns -1L on detecting an error within the
	 * underlying database.
	 */
	long size();
	
	
}
