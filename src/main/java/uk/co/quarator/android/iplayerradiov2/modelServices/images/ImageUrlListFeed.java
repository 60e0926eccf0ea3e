/*
 * Fetches image template URLs for a batch of programme ids from the Nitro API. prepareRequest
 * turns Params into a FeedRequest using the configured Nitro image list URL and API key. getModel
 * fetches that request through a string provider wrapped by NitroImageUrlListTransformer, parses
 * the JSON and converts it into an ImageUrlList via NitroImageUtils.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.images;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrlList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class ImageUrlListFeed extends AbstractModelFeed<ImageUrlList> {
	
	private final NitroImageUrlListTransformer nitroTransformer;
	private final FeedContext feedContext;
	
	public ImageUrlListFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext= feedContext;
		// The string provider is created once with the Nitro request properties and is shared by
		// every request this feed handles.
		CachableProvider<String> stringFeed = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		nitroTransformer = new NitroImageUrlListTransformer(stringFeed);
	}
	
	@Override
	public ImageUrlList getModel(FeedRequest request) throws BaseDataException {
		// A reply with no items yields an empty ImageUrlList rather than an error, because
		// createImageUrlList skips null or empty lists; parse failures surface as
		// ClientDataException.
		NitroImageUrlList nitroImageList = nitroTransformer.getCachable(request).value;
		return NitroImageUtils.createImageUrlList(nitroImageList);
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
		// Params must be this class's Params; other FeedParams subclasses cause
		// ClassCastException.
		Params imageParams = (Params) params;
		int storageHint = params.storageHint;
		return prepareRequest(storageHint, imageParams.pids);
	}
	
	private FeedRequest prepareRequest(int storageHint, final ProgrammeId[] pids) throws UnavailableDataException {
		final Config config = feedContext.getConfig();
		String apiKey = config.getNitroApiKey();
		// A null pids array throws IllegalArgumentException rather than a data exception.
		if( null == pids ) {
			throw new IllegalArgumentException( "pids array should not be null" );
		}
		return createRequest(config.getNitroImageListUrlBuilder().buildProgrammeListUrl( apiKey, pids ),storageHint);
	}

	public static class Params extends ModelFeed.FeedParams {
		public ProgrammeId[] pids;
	}
}
