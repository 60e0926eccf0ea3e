/*
 * Fetches the broadcasts for a station id and an endFrom value and returns all of them as a list
 * of Broadcast objects. The constructor wires a file-cached string provider into a
 * NitroBroadcastTransformer that supplies parsed NitroBroadcastsList results. prepareRequest
 * builds a Request from the station id, endFrom and the Config for the storage hint, and getModel
 * then fetches and converts the response for that Request.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.text.DateFormat;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroNowNextUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

@SuppressWarnings("deprecation")
public class NitroNowNextFeedCompat extends ModelFeed<List<Broadcast>> {

	private CachableProvider<NitroBroadcastsList> mProvider;
	private FeedContext mFeedContext;
	DateFormat mNitroDateFormat;

	public static class Params extends ModelFeed.Params {
		public String stationId;
		public String endFrom;

		public Params() {}
	}

	public NitroNowNextFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;		
		RequestProperties requestProperties = NitroUtils.getNitroRequestProperties();	
		// Responses are read as strings through a file cache with the Nitro request properties,
		// then parsed by the transformer.
		CachableProvider<String> cachableProvider = CommonProviders.createFileCachedStringProvider(feedContext, true, requestProperties);
		mProvider = new NitroBroadcastTransformer(cachableProvider);
	}

	@Override
	public List<Broadcast> getModel(Request request) throws ModelProviderException {
		final Cachable<NitroBroadcastsList> nitroResponse = mProvider.getCachable(request);
		final NitroBroadcastsList nitroBroadcastsList = nitroResponse.mObject;
		// Unlike the first-broadcast feed, there is no check for an empty result here; the whole
		// parsed list goes to the converter as it is.
		final List<Broadcast> broadcastsList = NitroBroadcastUtilsCompat.createBroadcastsList(nitroBroadcastsList);	
		return broadcastsList;
	}

	@Override
	@NotNull
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		// Needs this class's own Params; another Params subclass causes a ClassCastException.
		NitroNowNextFeedCompat.Params nitroNowNextFeedParams = (NitroNowNextFeedCompat.Params) params;
		return prepareRequest(nitroNowNextFeedParams.storageHint, nitroNowNextFeedParams.stationId, nitroNowNextFeedParams.endFrom );
	}

	@NotNull
	public Request prepareRequest(int storageHint, String stationId, String endFrom) throws ModelProviderException {
		// One Config, chosen by the storage hint, supplies both the API key and the URL builder;
		// stationId and endFrom go to the builder unchanged.
		final Config config = mFeedContext.getConfig(storageHint);
		String apiKey = config.getNitroApiKey();
		NitroNowNextUrlBuilder nitroNowAndNextUrlBuilder = config.getNitroNowAndNextUrlBuilder();
		String nextOnUrl = nitroNowAndNextUrlBuilder.getNowNextUrl(apiKey, stationId, endFrom);
		// The storage hint given here is also attached to the Request.
		final Request request = createRequest(nextOnUrl, storageHint);
		return request;
	}
}
