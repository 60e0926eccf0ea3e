/*
 * Provides most-popular episodes without a station id by wrapping
 * RawNitroPanStationMostPopularFeed, following the same steps as the per-station feed. Params and
 * Requests come straight from the raw feed. getModel converts its NitroProgrammeList into audio
 * episodes and sets playlist URLs on the list before returning it.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.RawNitroPanStationMostPopularFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class NitroPanStationMostPopularFeed extends ModelFeed<List<Episode>> {

	private final RawNitroPanStationMostPopularFeed mSourceFeed;
	private final FeedContext mFeedContext;

	public NitroPanStationMostPopularFeed(FeedContext context) {
		super(context);
		// The raw feed is built from the same FeedContext that is kept for setting playlist URLs.
		mSourceFeed = new RawNitroPanStationMostPopularFeed(context);
		mFeedContext = context;
	}

	@Override
	public List<Episode> getModel(Request request) throws ModelProviderException {
		// Fetching and parsing happen in the raw feed; its exceptions are not caught here.
		NitroProgrammeList sourceData = mSourceFeed.getModel(request);
		List<Episode> episodeList = NitroProgrammeUtilsCompat.createAudioEpisodeList(sourceData);
		// This step must follow conversion because it works on the Episode list, not on the raw
		// data.
		EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, episodeList);
		return episodeList;
	}

	@Override
	public Request prepareRequest(Params params) throws ModelProviderException {
		return mSourceFeed.prepareRequest(params);
	}

	/**
	 * Takes no arguments, since the raw feed's params need no station id.
	 */
	public static Params createParams() {
		return RawNitroPanStationMostPopularFeed.createRequestParams();
	}

}
