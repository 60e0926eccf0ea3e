/*
 * Provides a station's most-popular episodes as a list of Episode objects by wrapping
 * RawNitroMostPopularFeed. Request preparation and Params creation are handed to the raw feed.
 * getModel converts the raw feed's NitroProgrammeList into audio episodes and then fills in their
 * playlist URLs.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.EpisodeListFeeds;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.NitroProgrammeUtilsCompat;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.RawNitroMostPopularFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class NitroMostPopularFeed extends ModelFeed<List<Episode>> {

	private final RawNitroMostPopularFeed mSourceFeed;
	private final FeedContext mFeedContext;

	public NitroMostPopularFeed(FeedContext context) {
		super(context);
		mSourceFeed = new RawNitroMostPopularFeed(context);
		mFeedContext = context;
	}

	@Override
	public List<Episode> getModel(Request request) throws ModelProviderException {
		// The raw feed does the fetch and parse; any ModelProviderException it throws passes
		// straight through.
		NitroProgrammeList sourceData = mSourceFeed.getModel(request);
		List<Episode> episodeList = NitroProgrammeUtilsCompat.createAudioEpisodeList(sourceData);
		// Playlist URLs are set on the list after conversion, using the feed context and the same
		// Request.
		EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, episodeList);
		return episodeList;
	}

	@Override
	public Request prepareRequest(Params params) throws ModelProviderException {
		return mSourceFeed.prepareRequest(params);
	}

	/**
	 * The id goes into the raw feed's request params; the resulting Params are what prepareRequest
	 * expects.
	 */
	public static Params createParams(String nitroId) {
		return RawNitroMostPopularFeed.createRequestParams(nitroId);
	}

}
