/*
 * Fetches the broadcasts listed for one programme and returns only the first as a Broadcast. The
 * constructor chains a file-cached string provider into a NitroBroadcastTransformer, so getModel
 * receives a parsed NitroBroadcastsList for each Request. Callers first turn Params into a Request
 * with prepareRequest, which builds the URL from the Config chosen by the storage hint, and then
 * pass that Request to getModel.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroFirstBroadcastUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

@SuppressWarnings("deprecation" )
public class NitroFirstBroadcastFeedCompat extends ModelFeed<Broadcast> {

	/**
	 * Parsed-response source used by every getModel call; set once in the constructor.
	 */
	private CachableProvider<NitroBroadcastsList> mProvider;
	/**
	 * Kept so prepareRequest can look up the Config for each request's storage hint.
	 */
	private FeedContext mFeedContext;

	public static class Params extends ModelFeed.Params {
		public String programmeId;

		public Params() {};
	}

	public NitroFirstBroadcastFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext; 
		RequestProperties requestProperties = NitroUtils.getNitroRequestProperties();
		// Raw responses come back as strings through a file cache with the Nitro request
		// properties; the transformer below turns them into NitroBroadcastsList objects.
		CachableProvider<String> cachableProvider = CommonProviders.createFileCachedStringProvider(feedContext, true, requestProperties);
		mProvider = new NitroBroadcastTransformer(cachableProvider);
	}

	@Override
	@NotNull
	public Broadcast getModel(Request request) throws ModelProviderException {
		final Cachable<NitroBroadcastsList> nitroResponse = mProvider.getCachable(request);
		final NitroBroadcastsList nitroBroadcastsList = nitroResponse.mObject;
		// An empty result is reported as NotFoundException instead of returning null, which keeps
		// the @NotNull contract of this method.
		if (!nitroBroadcastsList.hasBroadcasts()) {
			throw new NotFoundException();
		}
		// Only element 0 is used; any later broadcasts in the response are ignored.
		final NitroBroadcastsList.Nitro.Results.Item firstItem = nitroBroadcastsList.getBroadcasts()[0];
		final Broadcast broadcast = NitroBroadcastUtilsCompat.createBroadcast(firstItem);
		return broadcast;
	}

	@Override
	@NotNull
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		// The cast requires this feed's own Params subclass; any other ModelFeed.Params fails here
		// with ClassCastException.
		NitroFirstBroadcastFeedCompat.Params p = (NitroFirstBroadcastFeedCompat.Params) params;
		return prepareRequest(params.storageHint, p.programmeId);
	}

	@NotNull
	public Request prepareRequest(int storageHint, String programmeId) throws ModelProviderException {
		// The API key and URL builder come from the same Config, selected by the storage hint, and
		// that hint is also passed to createRequest.
		final Config config = mFeedContext.getConfig(storageHint);
		String apiKey = config.getNitroApiKey();
		NitroFirstBroadcastUrlBuilder nitroNowAndNextUrlBuilder = config.getFirstBroadcastUrlBuilder();
		String nextOnUrl = nitroNowAndNextUrlBuilder.getFirstBroadcastUrl(apiKey, programmeId);
		final Request request = createRequest(nextOnUrl, storageHint);
		return request;
	}
}
