package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;

/**
 * Interface for constructing FeedRequests from parameters. Implementations of
 * ModelFeed should return a fully prepared FeedRequest object for the supplied
 * parameters.
 * 
 * @param <T>
 *            The type of the model you want {@link ModelLoader}s to return.
 * @see AbstractModelFeed
 */
public interface ModelFeed<T> {

	/**
	 * Called lazily by ModelLoader, once per request until reset.
	 */
	FeedRequest prepareRequest(FeedParams feedParams) throws MessageDataException, UnavailableDataException,
			NotLoggedInException;

	/**
	 * Must not return null; ModelLoader rejects a null model with IllegalStateException.
	 */
	T getModel(FeedRequest request) throws BaseDataException;

	public static class FeedParams {
		/**
		 * Storage hint for the request. Defaults to 0.
		 */
		public int storageHint = 0;
	}
}
