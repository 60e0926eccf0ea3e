package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.http.request.Request2;

/**
 * Interface for constructing requests from parameters. Implementations of
 * RequestFeed should return a fully prepared Request2 object for the supplied
 * parameters.
 * 
 * @param <T>
 *            The type of the model this feed provides.
 */
public interface RequestFeed<T> {

	/**
	 * Builds a ready-to-send request from the parameters, or throws if they cannot form one.
	 */
	Request2 prepareRequest(FeedParams feedParams) throws MessageDataException;

	/**
	 * A separate type from ModelFeed.FeedParams, so instances of one cannot be passed where the
	 * other is expected.
	 */
	public static class FeedParams {
		/**
		 * Storage hint for the request. Defaults to 0.
		 */
		public int storageHint = 0;
	}
}
