/*
 * Builds the PlayableProvider that matches a playable's type. It holds the shared services, task
 * queue, download manager and media loader, and passes each provider only the dependencies it
 * uses. On-demand items get the programme and version ids, podcasts get the podcast id, and every
 * other type is treated as a live station.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class PlayableProviderFactory {
	
	private final StationsServices stationsServices;
	private final DownloadManager downloadManager;
	private final PodcastServices podcastServices;
	private final TaskQueue taskQueue;
	/**
	 * The same loader instance is given to both on-demand and live providers.
	 */
	private MediaLoader iprMediaSelector;
	
	public PlayableProviderFactory(StationsServices stationsServices, TaskQueue taskQueue, DownloadManager downloadManager, PodcastServices podcastServices, MediaLoader iprMediaSelector) {
		this.stationsServices = stationsServices;
		this.taskQueue = taskQueue;
		this.downloadManager = downloadManager;
		this.podcastServices = podcastServices;
		this.iprMediaSelector = iprMediaSelector;
	}

	public MediaPlayer.PlayableProvider getPlayableProvider(Playable playable) {
		
		// Each branch of the switch assigns a value, so this method never returns null.
		MediaPlayer.PlayableProvider playableProvider = null;
		
		switch (playable.getType()) {
		case ON_DEMAND:
			playableProvider = new OnDemandPlayableProvider(playable.getProgrammeId(), playable.getProgrammeVersionId(), downloadManager, iprMediaSelector);
			break;
		case PODCAST:
			playableProvider = new PodcastPlayableProvider(downloadManager, playable.getPodcastId(), podcastServices, taskQueue);
			break;
		// Any type other than ON_DEMAND or PODCAST goes here and is played as a live station,
		// looked up by its station id.
		default:
			StationId stationId = playable.getStationId();
			playableProvider = new LivePlayableProvider(stationId, stationsServices, taskQueue, iprMediaSelector);
			break;
		}
		
		return playableProvider;
	}
	
}
