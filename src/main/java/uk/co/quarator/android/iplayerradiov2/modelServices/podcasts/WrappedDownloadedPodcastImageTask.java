/*
 * Loads the image for a podcast episode and falls back to a completed download's image file when
 * the online image fails. A first task fetches the episode by id, and its image URL then feeds a
 * second task run on the given queue through ServiceTaskAdapter. If that fails, the provider's
 * download record gives a local image file, which a third task reads. The finish callback,
 * exception handler and continue condition live in fields shared by all three stages, so
 * whenFinished and doWhile must be called before the episode load completes.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;

class WrappedDownloadedPodcastImageTask implements ServiceTask<BitmapHolder> {

	interface WrappedDownloadedPodcastImageTaskProvider {

		TaskQueue<BitmapHolder> createPodcastImageTask(String url);

		ServiceTask<PodcastEpisode> createPodcastEpisodeTask(String podcastId);

		EpisodeDetails getCompletedPodcast(String podcastId) throws DetailedDataException;

		ServiceTask<BitmapHolder> getLocalImageTask(String imageUrl,
				uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue);
	}
	
	private final WrappedDownloadedPodcastImageTaskProvider taskProvider;
	private final String podcastId;
	private final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue;

	private OnException onException;
	private WhenFinished<BitmapHolder> whenFinished;
	private Condition validity;
	/**
	 * Created in the constructor, so onException and doWhile can forward to it straight away.
	 */
	private ServiceTask<PodcastEpisode> initialTask;

	
	public WrappedDownloadedPodcastImageTask(WrappedDownloadedPodcastImageTaskProvider taskProvider, String podcastId,
			uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue) {
		this.taskProvider = taskProvider;
		this.podcastId = podcastId;
		this.queue = queue;
		loadPodcast();
	}
	
	private void loadPodcast() {
		initialTask = taskProvider.createPodcastEpisodeTask(podcastId);
		initialTask.whenFinished(new WhenFinished<PodcastEpisode>() {
			
			@Override
			public void whenFinished(PodcastEpisode podcast) {
				loadPodcastImage(podcast);
			}
		});
	}

	private void loadPodcastImage(PodcastEpisode podcast) {

		// The finish callback and validity condition are read from the fields at this moment, not
		// when they were set.
		new ServiceTaskAdapter<BitmapHolder>(taskProvider.createPodcastImageTask(podcast.getImageUrl()), queue)
		.whenFinished(whenFinished)
		.doWhile(validity)
		.onException(new OnException() {
			
			@Override
			public void onException(Exception e) {
				// fall back to the image of the downloaded episode
				try {
					// If the download lookup throws, there is no local fallback. The caller's
					// handler then gets the original image failure e, not the lookup error.
					EpisodeDetails download = taskProvider.getCompletedPodcast(podcastId);
					loadPodcastImageFromFile(download);
				} catch (DetailedDataException detailedException) {
					if (onException!=null) {
						onException.onException(e);
					}
				}
			}
		}).start();
		
	
	}

	private void loadPodcastImageFromFile(EpisodeDetails download) {
		ServiceTask<BitmapHolder> localImageTask = taskProvider.getLocalImageTask(download.getImageFile(), queue);

		localImageTask.whenFinished(new WhenFinished<BitmapHolder>() {
			
			@Override
			public void whenFinished(BitmapHolder model) {
				// Reads the outer field when the local image arrives, so it delivers to whatever
				// finish callback is set at that time.
				WrappedDownloadedPodcastImageTask.this.whenFinished.whenFinished(model);
			}
		});
		
		localImageTask.onException(new OnException() {
			@Override
			public void onException(Exception e) {
				if (onException!=null) {
					onException.onException(e);
				}				
			}
		});
		
		localImageTask.doWhile(validity);
		localImageTask.start();
	}

	@Override
	public ServiceTask<BitmapHolder> whenFinished(
			WhenFinished<BitmapHolder> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<BitmapHolder> onException(OnException onException) {
		this.onException = onException;
		// Only the episode task gets the handler now; the later image stages read the field when
		// they are built.
		initialTask.onException(onException);
		return this;
	}

	@Override
	public ServiceTask<BitmapHolder> doWhile(Condition continueCondition) {
		this.validity = continueCondition;
		initialTask.doWhile(validity);
		return this;
	}

	@Override
	public void start() {
		initialTask.start();
	}

}
