package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

/**
 * <p>
 * AbstractModelFeed exposes the protected API of RequestFactoryBase, allowing
 * subclasses to create FeedRequests for a given context.
 * </p>
 */
public abstract class AbstractModelFeed<T> extends RequestFactoryBase implements ModelFeed<T> {
	/**
	 * Subclasses get the protected request-building helpers of RequestFactoryBase for the given
	 * context.
	 */
	protected AbstractModelFeed(FeedContext feedContext) {
		super(feedContext);
	}
}
