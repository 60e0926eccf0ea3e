/*
 * Builds a two-step load for a station's now-playing track. The first step loads the StationsList.
 * Once it arrives, the second step resolves this station's outlet id and loads the now-playing
 * Track for it. Both steps are ModelLoader instances sharing the same FeedManager.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;

public final class NowPlayingTask extends ChainedModelLoaderTask<StationsList, Track> {

	private final StationId stationId;
	private FeedManager feedManager;

	public NowPlayingTask(final StationId stationId, final FeedManager feedManager) {
		this.stationId = stationId;
		this.feedManager = feedManager;
	}

	@Override
	protected TaskQueue<StationsList> getModelLoaderTask() {
		final StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
		// The stations feed takes default parameters; only the now-playing step needs extra input.
		return new ModelLoader<StationsList>(feed, new ModelFeed.FeedParams(), feedManager);
	}

	@Override
	protected TaskQueue<Track> getNextModelLoaderTask(final StationsList stations) throws TaskCreationFailedException {
		// An unknown station stops the chain by rethrowing as TaskCreationFailedException, so no
		// now-playing request is made.
		try {
			return createNowPlayingTask(stations.getStation(stationId).getOutletId());
		} catch (final StationsList.StationNotFoundException e) {
			throw new TaskCreationFailedException(e);
		}
	}

	/**
	 * Also usable on its own when the outlet id is already known, without the stations step.
	 */
	public TaskQueue<Track> createNowPlayingTask(final StationOutletId outletId) {
		final NowPlayingFeed feed = (NowPlayingFeed) feedManager.getFeed(NowPlayingFeed.class);
		final NowPlayingFeed.Params params = new NowPlayingFeed.Params();
		params.outletId = outletId;
		return new ModelLoader<Track>(feed, params, feedManager);
	}
}
