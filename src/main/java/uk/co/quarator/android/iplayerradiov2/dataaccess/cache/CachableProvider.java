package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

/**
 * One link in a chain of providers; each may wrap an upstream provider and transform or cache what
 * it returns.
 */
public interface CachableProvider<T> {
	
	/**
	 * Provides a cachable object
	 */
	Cachable<T> getCachable(FeedRequest feedRequest) throws BaseDataException;

	/**
	 * Response invalid; implies previously returned cachable/feed provided by this
	 * provider was bad. Implementors might pass this down the chain to a data source
	 * if required.
	 */
	void responseInvalid(FeedRequest feedRequest);

}
