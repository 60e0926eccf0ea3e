/*
 * Base for feeds that build Request2 objects: the context goes to RequestFactoryBase, whose cache
 * settings shape retry tokens, and each subclass turns a Response2 into its model, possibly
 * failing with ClientDataException or NotLoggedInException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;

/**
 * <p>
 * Implement common instantiation logic for RequestFeed factories.
 * </p>
 */
public abstract class AbstractRequestFeed<T> extends RequestFactoryBase implements RequestFeed<T> {
	protected AbstractRequestFeed(FeedContext providerContext) {
		super(providerContext);
	}

	public abstract T getModel(Response2 response) throws ClientDataException, NotLoggedInException;
};
