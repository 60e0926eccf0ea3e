/*
 * Loads one page of a station's audio clips as Episode objects. prepareRequest casts the params to
 * the nested Params type. From the config for the storage hint it takes the API key, the Hi media
 * set and the station audio clips URL builder, which combine these with the station id and page
 * into the request URL. getModel reads that request through a NitroProgrammeListTransformer, which
 * sits on a file-cached string provider using the NitroUtils request properties. It then converts
 * the parsed programme list into episodes and attaches playlist URLs.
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
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroStationAudioClipsUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class StationsAudioClipsFeedCompat extends ModelFeed<List<Episode>> {

	FeedContext mFeedContext;
	private final NitroProgrammeListTransformer mNitroTransformer;

	public StationsAudioClipsFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		final RequestProperties props = NitroUtils.getNitroRequestProperties();
		// The transformer reads text from this cached provider and parses it into a
		// NitroProgrammeList, so getModel works on the parsed object rather than on raw text.
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(mFeedContext, true, props);
		mNitroTransformer = new NitroProgrammeListTransformer(stringProvider);
	}

	@Override
	public List<Episode> getModel(Request request) throws ModelProviderException {
		Cachable<NitroProgrammeList> cachable = mNitroTransformer.getCachable(request);
		NitroProgrammeList nitroProgrammeList = cachable.mObject;
		List<Episode> episodeList = NitroProgrammeUtilsCompat.createEpisodeList(nitroProgrammeList);
		// Playlist URLs are added to the episodes that were already built, using the same request
		// that fetched them.
		EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, episodeList);
		return episodeList;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p = (Params)params;
		// storageHint comes from the base Params, while the station id and page come from the
		// nested Params. Any other Params type fails the cast with ClassCastException.
		return prepareRequest(p.mStationId, p.page, params.storageHint);
	}
	
	@NotNull
	private Request prepareRequest(String stationId, int page, int storageHint) throws ModelProviderException {
		final Config config = mFeedContext.getConfig(storageHint);
		final String apiKey = config.getNitroApiKey();
		final String mediaSet = config.getMediaSetHi();
		final NitroStationAudioClipsUrlBuilder urlBuilder = config.getStationAudioClipsUrlBuilder();
		// The page value is passed to the builder exactly as given, so its numbering is whatever
		// that builder expects.
		final String url = urlBuilder.getStationAudioClipsUrl(apiKey, stationId, page, mediaSet);
		return createRequest(url, storageHint);
	}
	
	/**
	 * This class is filled in by ProgrammeServicesCompatImpl.createStationAudioClipsTask. A null
	 * station id is not checked here and goes straight to the URL builder.
	 */
	public static class Params extends ModelFeed.Params {
		public int page;
		public String mStationId;
	}

}
