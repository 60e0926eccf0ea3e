/*
 * Joins two ServiceTasks, a podcast list and the stations list, and reports the podcasts only
 * after station titles have been set on them. Each completion callback stores its own result. It
 * then calls combineResults only if the other result is already stored, so whichever task finishes
 * second triggers the merge. Because combineResults calls the registered listener, whenFinished
 * must be set before either inner task can finish. Exception handlers, doWhile conditions and
 * start are passed to both inner tasks.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.PodcastStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public class PodcastStationNameTaskWrapper implements ServiceTask<List<Podcast>> {

	private final ServiceTask<List<Podcast>> podcastsTask;
	private final ServiceTask<StationsList> stationsTask;
	/**
	 * This is the caller's listener; it is set by whenFinished and invoked only from
	 * combineResults.
	 */
	private WhenFinished<List<Podcast>> whenFinished;

	private List<Podcast> podcasts;

	private StationsList stationsList;

	public PodcastStationNameTaskWrapper(ServiceTask<List<Podcast>> podcastsTask, ServiceTask<StationsList> serviceTask) {
		this.podcastsTask = podcastsTask;
		this.stationsTask = serviceTask;

		// The callbacks are attached in the constructor, before start can run, so neither task can
		// finish without being seen.
		stationsTask.whenFinished(new WhenFinished<StationsList>() {
			@Override
			public void whenFinished(StationsList result) {
				stationsList = result;
				// A null podcasts value means that task has not finished; a task finishing with a
				// null result therefore never triggers the merge.
				if (podcasts != null) {
					combineResults();
				}
			}

		});
		podcastsTask.whenFinished(new WhenFinished<List<Podcast>>() {
			@Override
			public void whenFinished(List<Podcast> result) {
				podcasts = result;
				if (stationsList != null) {
					combineResults();
				}
			}

		});
	}

	private void combineResults() {
		// Station titles are written onto the Podcast objects in place, and that same list is then
		// handed to the listener.
		PodcastStationTitles.safeSetStationTitlesOnPodcastss(podcasts, stationsList);
		this.whenFinished.whenFinished(podcasts);
	}

	@Override
	public ServiceTask<List<Podcast>> whenFinished(WhenFinished<List<Podcast>> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}

	@Override
	public ServiceTask<List<Podcast>> onException(OnException onException) {
		// Errors from either task reach the same handler, so it may be invoked once for each
		// failing task.
		this.podcastsTask.onException(onException);
		this.stationsTask.onException(onException);
		return this;
	}

	@Override
	public ServiceTask<List<Podcast>> doWhile(Condition condition) {
		this.podcastsTask.doWhile(condition);
		this.stationsTask.doWhile(condition);
		return this;
	}

	@Override
	public void start() {
		// The start order does not matter, because either completion can trigger the merge.
		this.podcastsTask.start();
		this.stationsTask.start();
	}

}
