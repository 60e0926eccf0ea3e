/*
 * Loads a podcast episode's image in the background and puts it in the synopsis view's square
 * image slot. Each bind takes a fresh Flag from the shared holder and builds a ServiceTask whose
 * doWhile condition reads that flag. unbind resets the holder, which ties each task's continuation
 * to the binding that started it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.Flag;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FlagHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class PodcastImageLoader implements ModelViewController.ModelListener<PodcastEpisode> {

	/**
	 * Package-private and shared across binds; each bind draws its own flag from it.
	 */
	FlagHolder loadingState = new FlagHolder();
	private final PodcastServices podcastServices;
	private final TaskQueue imageSettings;

	public PodcastImageLoader(Dependencies dependencies) {
		podcastServices = dependencies.getModelServices().getPodcastServices();
		// The config provider is passed to the image task as its TaskQueue.
		imageSettings = dependencies.getConfigProvider();
	}

	@Override
	public void bind(final SynopsisView view, PodcastEpisode episode) {

		// Taken before the task is built, so the condition below checks this bind's flag and not a
		// later one.
		final Flag boundFlag = loadingState.flag();

		ServiceTask<BitmapHolder> imageTask = podcastServices.createPodcastEpisodeImageTask(episode.getId(), imageSettings);
		imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {

			@Override
			public void whenFinished(BitmapHolder t) {
				setImage(t);
			}

			public void setImage(BitmapHolder t) {
				// Square slot; the programme loader fills the rectangular one instead.
				view.setSquareImage(t);
			}
		})

		.onException(new ServiceTask.OnException() {

			@Override
			public void onException(Exception e) { }

		})

		.doWhile(new ServiceTask.Condition() {

			@Override
			public boolean isTrue() {
				// The task asks this to decide whether to continue; it reports whether the flag
				// from this bind is still active.
				return boundFlag.isActive();
			}
		})

		.start();

	}

	@Override
	public void unbind() {
		// Resets the holder that issued every bind's flag, which the running tasks' doWhile
		// conditions read.
		loadingState.reset();
	}
}
