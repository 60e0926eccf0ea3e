/*
 * Loads one page of a station's video clips as Episode objects, following the same path as the
 * audio clips feed. prepareRequest casts the params to the nested Params type and reads the API
 * key, the Hi media set and the station video clips URL builder from the config for the storage
 * hint. With these it forms the URL from the station id and page. getModel fetches and parses the
 * programme list through a transformer backed by a file-cached string provider, converts it to
 * episodes and attaches playlist URLs.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroStationVideoClipsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class StationsVideoClipsFeedCompat extends ModelFeed<List<Episode>> {

	private final FeedContext mFeedContext;
	private final NitroProgrammeListTransformer mNitroTransformer;

	public StationsVideoClipsFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		
		final RequestProperties props = NitroUtils.getNitroRequestProperties();
		// One cached text provider and one transformer are built per feed instance and shared by
		// every getModel call on it.
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(mFeedContext, true, props);
		mNitroTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	public List<Episode> getModel(Request request) throws ModelProviderException {
		Cachable<NitroProgrammeList> cachable = mNitroTransformer.getCachable(request);
		// The parsed list is read straight from the Cachable and converted, with no check for an
		// empty result in this code.
		List<Episode> episodeList = NitroProgrammeUtilsCompat.createEpisodeList(cachable.mObject);
		// The playlist URLs are set only after the episodes exist, because this call works on the
		// list that was just built.
		EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, episodeList);
		return episodeList;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p = (Params)params;
		// All three values, including storageHint, are read from the cast Params. Passing the
		// audio clips Params type or any other type fails with ClassCastException.
		return prepareRequest(p.mStationId, p.page, p.storageHint);
	}
	
	@NotNull
	private Request prepareRequest(String stationId, int page, int storageHint) throws ModelProviderException {
		final Config config = mFeedContext.getConfig(storageHint);
		final String apiKey = config.getNitroApiKey();
		final String mediaSet = config.getMediaSetHi();
		// The URL builder comes from the config for this storage hint, so a different hint can
		// yield a different builder and URL.
		final NitroStationVideoClipsUrlBuilder urlBuilder = config.getStationVideoClipsUrlBuilder();
		final String url = urlBuilder.getStationVideoClipsUrl(apiKey, stationId, page, mediaSet);
		
		return createRequest(url, storageHint);
	}
	
	/**
	 * Holds the station id and page for one request. This nested class is separate from the audio
	 * clips Params, so the two types are not interchangeable.
	 */
	public static class Params extends ModelFeed.Params {
		public int page;
		public String mStationId;
	}


}
