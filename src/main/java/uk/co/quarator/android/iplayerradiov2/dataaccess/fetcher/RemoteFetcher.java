/*
 * Cache store used by CachingProvider. getCachableFromCache signals an absent entry with
 * CacheMissException. addCachable stores a fetched Cachable, and revalidateCachable takes a
 * value-less refresh result. validForHint gates requests by their flags, and invalidateRequest
 * drops an entry.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageCauseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.SimpleDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.WrappedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

public interface RemoteFetcher<T> {

	/**
	 * CachingProvider returns whatever Cachable comes back here, not the one it passed in.
	 */
	Cachable<T> addCachable(
			URL url, 
			int cacheClearancePriority,
			Cachable<T> cachable) throws WrappedDataException, NetworkDataException;

	Cachable<T> getCachableFromCache(FeedRequest feedRequest) throws CacheMissException, SimpleDataException;
	Cachable<T> revalidateCachable(URL url, int cacheClearancePriority, Cachable<T> cachable) throws MessageCauseDataException, DetailedDataException;
	boolean validForHint(int flags);
	
	/**
	 * A checked exception with no fields. CachingProvider catches it and falls back to the
	 * upstream provider.
	 */
	public final static class CacheMissException extends Exception {
	}

	void invalidateRequest(FeedRequest feedRequest);
}
