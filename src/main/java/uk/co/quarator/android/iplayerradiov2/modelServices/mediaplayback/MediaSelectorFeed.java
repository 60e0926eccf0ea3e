/*
 * Fetches and parses a media selector document for one programme version and media set.
 * prepareRequest builds the URL with the config's media selector URL builder, taking the mediaSet
 * and programmeVersionId from MediaSelectorFeed$Params. getModel sends that request through a
 * cachable string provider, wrapped in MediaSelectorFeed$MediaSelectorCursorTransformer, which
 * parses the XML. Subclasses override prepareRequest to pick the media set, then call this
 * version.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachedItem;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.CachableFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CachableException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CachableFeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public class MediaSelectorFeed extends BaseFeed<MediaSelection> {
	/**
	 * Read by AudioMediaSelectorFeed for config and bandwidth state; it is the same context passed
	 * to the base class.
	 */
	protected FeedContext feedContext;
	private Cachable<MediaSelection> provider;

	public MediaSelectorFeed(FeedContext ctx) {
		super(ctx);
		Cachable<String> stringProvider = CachableFactory.createMediaSelectorCachable(ctx);
		provider = new MediaSelectorFeed$MediaSelectorCursorTransformer(stringProvider);
		this.feedContext = ctx;
	}

	@Override
	public MediaSelection getModel(FeedRequest request) throws FeedLoadException {
		CachedItem<MediaSelection> cachedItem;
		try {
			cachedItem = provider.getCachable(request);
		} catch (CachableException e) {
			// Cache-layer failures are rewrapped as CachableFeedLoadException, with the original
			// kept as the cause.
			throw new CachableFeedLoadException(e);
		}

		return (MediaSelection) cachedItem.value;
	}

	@Override
	public FeedRequest prepareRequest(FeedParams params) throws RequestException {
		MediaSelectorFeed$Params arParams = (MediaSelectorFeed$Params) params;
		Config config = feedContext.getConfig();
		// The builder takes the media set first, then the programme version id; a null mediaSet is
		// passed on as it is.
		String urlString = config.getMediaSelectorUrlBuilder().build(arParams.mediaSet, arParams.programmeVersionId);

		return createRequest(urlString, arParams.storageHint);
	}
}
