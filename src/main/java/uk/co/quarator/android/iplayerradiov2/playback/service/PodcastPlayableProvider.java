/*
 * Resolves a podcast episode into a playable item. It runs a podcast-episode task on the shared
 * task queue, and on completion picks a file link, preferring the download manager's stored file
 * over the episode's own link. It builds a URL from that link and passes the resulting item to the
 * listener. An exception in the task, or a link that is not a valid URL, is reported as a playlist
 * failure.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class PodcastPlayableProvider implements MediaPlayer.PlayableProvider {
	
	private final String podcastId;
	private final PodcastServices podcastServices;
	private final TaskQueue taskQueue;
	private final DownloadManager downloadManager;
	private final PlayableId playableId;
	
	public PodcastPlayableProvider(DownloadManager downloadManager, String podcastId, PodcastServices podcastServices, TaskQueue taskQueue) {
		this.downloadManager = downloadManager;
		this.podcastId = podcastId;
		this.podcastServices = podcastServices;
		this.taskQueue = taskQueue;
		// The playable id is built from the podcast id, which is also the id passed to the episode
		// task.
		this.playableId = new PlayableId(podcastId);
	}

	@Override
	public void requestPlayable(final MediaPlayer.OnPlayableReceivedListener listener) {
		// The callbacks and the doWhile condition are attached before start, so they are in place
		// when the task runs.
		podcastServices.createPodcastEpisodeTask(podcastId, taskQueue).whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
			@Override
			public void whenFinished(PodcastEpisode episode) {
				try {
					
					String fileLinkForPlayback = getFileLinkForPlayback(episode);

					// Whichever link was chosen must parse as a URL; otherwise the listener is
					// told the playlist failed.
					URL fileLink = new URL(fileLinkForPlayback);
					BBCiPlayerRadioPlayableItem playableItem = BBCiPlayerRadioPlayableItem.createPodcast(podcastId, fileLink);
					listener.onPlayableReceived(playableItem);
				} catch (MalformedURLException e) {
					listener.onRetrievePlaylistFailed();
				}
			}

			// Prefers the downloaded file and falls back to the episode's remote link
			private String getFileLinkForPlayback(PodcastEpisode episode) {
				String fileToPlay;
				
				try {
					// If the episode details cannot be read, DetailedDataException is thrown and
					// handled below by falling back to the remote link.
					fileToPlay = downloadManager.getEpisodeDetails(episode.getId()).getPodcastFile();
				} catch(DetailedDataException e) {
					fileToPlay = episode.getFileLink();
					e.printStackTrace();
				}
				return fileToPlay;
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(Exception exception) {
				// Any exception from the episode task ends in the same general failure as a
				// malformed link.
				listener.onRetrievePlaylistFailed();
			}
		}).doWhile(ServiceTask.alwaysTrue).start();
	}

	@Override
	public PlayableId getPlayableId() {
		return playableId;
	}

}
