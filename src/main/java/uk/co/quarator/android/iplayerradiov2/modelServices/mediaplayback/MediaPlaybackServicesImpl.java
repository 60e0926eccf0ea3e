/*
 * Builds the TaskQueue objects that fetch a MediaSelection. Each one pairs a feed taken from the
 * shared FeedManager with its params, and uses that same FeedManager as the try-token factory.
 * Programme audio goes through AudioMediaSelectorFeed, with the bit-rate mode turned into a flag,
 * and downloads go through AudioDownloadMediaSelectorFeed. Stations use a two-step chain: the
 * stations list is loaded first, then the station's outlet id is fed into the programme audio
 * path.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.StationsList$StationNotFoundException;
import uk.co.quarator.android.iplayerradiov2.model.ids.MediaId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask$TaskCreationFailedException;

public final class MediaPlaybackServicesImpl implements MediaPlaybackServices {
	final FeedManager feedManager;

	public MediaPlaybackServicesImpl(FeedManager feedManager) {
		this.feedManager = feedManager;
	}
	
	@Override
	public TaskQueue<MediaSelection> createAudioMediaSelectorTask(MediaId mediaId, MediaPlaybackServices$BitRateMode bitRateMode) {
		AudioMediaSelectorFeed$Params params = new AudioMediaSelectorFeed$Params(mediaId.stringValue());
		// Only ALWAYS_LOW sets the flag; AUTO, and also a null mode, leave it false so that
		// bandwidth decides.
		params.alwaysLowBitRate = bitRateMode == MediaPlaybackServices$BitRateMode.ALWAYS_LOW;
		Feed feed = feedManager.getFeed(AudioMediaSelectorFeed.class);
		TaskQueue<MediaSelection> task = new TaskQueue<MediaSelection>(feed, params, getTryTokenFactory());
		return task;
	}
	
	/**
	 * FeedManager is itself assignable to TryTokenFactory, so every task built here uses the
	 * manager as its token source.
	 */
	final TryTokenFactory getTryTokenFactory() {
		return feedManager;
	}

    @Override
    public TaskQueue<MediaSelection> createDownloadAudioMediaSelectorTask(ProgrammeVersionId programmeVersionId) {
        // The one-argument params leave mediaSet null; AudioDownloadMediaSelectorFeed supplies the
        // set when it prepares the request.
        MediaSelectorFeed$Params params = new MediaSelectorFeed$Params(programmeVersionId.stringValue());
        Feed feed = feedManager.getFeed(AudioDownloadMediaSelectorFeed.class);
        TaskQueue<MediaSelection> task = new TaskQueue<MediaSelection>(feed, params, getTryTokenFactory());
        return task;
    }

    @Override
	public TaskQueue<MediaSelection> createStationAudioMediaSelectorTask(final StationId stationId, final MediaPlaybackServices$BitRateMode bitRateMode) {
		// Loads the station list first, then resolves the station's outlet to a media selector task
		return new ChainedModelLoaderTask<StationsList, MediaSelection>() {
			@Override
			protected TaskQueue<StationsList> getModelLoaderTask() {
				Feed stationsFeed = feedManager.getFeed(StationsFeed.class);
				// The stations feed takes no specific parameters, so a plain FeedParams is passed.
				TaskQueue<StationsList> task = new TaskQueue<StationsList>(stationsFeed, new FeedParams(), getTryTokenFactory());
				return task;
			}
			
			@Override
			protected TaskQueue<MediaSelection> getNextModelLoaderTask(StationsList stationsList) throws ChainedModelLoaderTask$TaskCreationFailedException {
				try {
					// The station's outlet id serves as the media id, so a station stream is
					// resolved exactly like a programme, using the same bit-rate mode.
					MediaId mediaId = new MediaId(stationsList.getStation(stationId).getOutletId());
					return createAudioMediaSelectorTask(mediaId, bitRateMode);
				} catch (StationsList$StationNotFoundException e) {
					// A station missing from the list surfaces through the chain's own failure
					// type, with the lookup error kept as the cause.
					throw new ChainedModelLoaderTask$TaskCreationFailedException(e);
				}
			}
		};
	}
}
