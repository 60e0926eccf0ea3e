/*
 * Wraps NitroProgrammeListFeed so callers get a list of Episode objects instead of the raw
 * programme list. Request preparation is handed unchanged to the source feed. getModel fetches the
 * programme list through that feed, converts it with NitroProgrammeUtilsCompat, then attaches
 * playlist URLs using the same request. createRequestParams forwards to the source feed's builder,
 * so params and requests always stay in the source feed's format.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeListFeed;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Converts a NitroProgrammeList object to a List<Episode>
 */
public class ProgrammeListFeedCompat extends ModelFeed<List<Episode>> {

	FeedContext mFeedContext;
	ModelFeed<NitroProgrammeList> mSourceFeed;

	public ProgrammeListFeedCompat(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		mSourceFeed = new NitroProgrammeListFeed(mFeedContext);
	}

	@Override
	@NotNull
	public Request prepareRequest(Params params) throws ModelProviderException {
		return mSourceFeed.prepareRequest(params);
	}

	@Override
	@NotNull
	public List<Episode> getModel(Request request) throws ModelProviderException {
		NitroProgrammeList nitroProgrammeList = mSourceFeed.getModel(request);
		List<Episode> episodeList = NitroProgrammeUtilsCompat.createEpisodeList(nitroProgrammeList);
		// This step receives the episodes that were just built, so it has to run after the
		// conversion. Without it the returned episodes would carry no playlist URLs.
		EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, episodeList);
		return episodeList;
	}

	public static Params createRequestParams(String[] pids, boolean includeAvailability) {
		return NitroProgrammeListFeed.createRequestParams(pids, includeAvailability);
	}
}
