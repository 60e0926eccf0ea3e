package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import android.database.SQLException;

import java.net.URL;

/**
 * Keeps URL-to-file records for the file cache; entries are keyed by a 64-bit id derived from the
 * URL, so one file location may be shared by several URLs.
 */
public interface CacheDataSource {
	public static enum ResourceLookupResult {
		OwnedByIdOnly /*only in id in this resource record*/, OwnedByIdShared /*multiple records with same url, of which id is one*/, OwnedByOther /* this resource is owned by other ids */, NotOwned /*not owned by anyone*/
	}

	void open() throws SQLException;

	void close();

	void putCachedResource(CachedResource cr, int priority);

	/**
	 * 
	 * @param url
	 *            - the URL to search for
	 * @return - the result, which will be null if not found
	 */
	CachedResource getCachedResource(URL url);

	void deleteCachedResource(URL url);

	CachedResource deleteResourceIfExpired(CachedResource cachedResource);

	void deleteResource(CachedResource cachedResource);

	CacheDataSourceImpl.CachedResourceCursor getCachedResourcesInClearanceOrder();

	/**
	 * Classifies how resourceLocation is referenced, relative to the record whose id is
	 * resourceId.
	 */
	ResourceLookupResult getIsSingleResourceReferee(String resourceLocation, int resourceId);
}
