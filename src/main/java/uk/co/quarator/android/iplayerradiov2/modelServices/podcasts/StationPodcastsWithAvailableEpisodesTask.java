/*
 * Produces one station's podcasts that have available episodes by filtering the result of a task
 * that loads every podcast. The constructor gets that task from the provider at once. Every error
 * listener, validity check and enqueue call is passed straight through to it. Results flow from
 * the wrapped task into the filtering callback and then to the listener set here.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

class StationPodcastsWithAvailableEpisodesTask implements TaskQueue<List<Podcast>>{
	
	/**
	 * Supplies the unfiltered all-podcasts task and is called once, from the constructor.
	 */
	interface StationPodcastsTaskProvider {
		TaskQueue<List<Podcast>> getAllPodcastsTask();
	}
	
	private TaskQueue<List<Podcast>> allPodcastsTask;
	private final String stationId;
	private StationPodcastsTaskProvider taskProvider;
	private ModelLoadedListener<List<Podcast>> onModelLoadedListener;

	
	public StationPodcastsWithAvailableEpisodesTask(String stationId,
			StationPodcastsTaskProvider taskProvider) {
		this.stationId = stationId;
		this.taskProvider = taskProvider;
		loadAllPodcasts();
	}
	
	private void loadAllPodcasts() {
		allPodcastsTask = taskProvider.getAllPodcastsTask();
		allPodcastsTask.setOnModelLoadedListener(new ModelLoadedListener<List<Podcast>>() {
			
			@Override
			public void onModelLoaded(List<Podcast> model) {
				// Builds a new list, leaving the loaded one untouched. It drops podcasts whose
				// station id is null or different, and those without available episodes. An empty
				// result is still delivered.
				List<Podcast> modelList = new ArrayList<Podcast>();
				for (Podcast podcast : model) {
					if (stationId.equals(podcast.getStationId()) && podcast.hasAvailableEpisodes()) {
						modelList.add(podcast);
					}
				}
				
				// The listener is read when the load completes, not when this callback is
				// installed. So setOnModelLoadedListener must be called before the wrapped task
				// finishes.
				onModelLoadedListener.onModelLoaded(modelList);
			}
		});
	}
	
	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<List<Podcast>> onModelLoadedListener) {
		this.onModelLoadedListener = onModelLoadedListener;
	}

	@Override
	public void setOnErrorListener(ErrorListener onErrorListener) {
		allPodcastsTask.setOnErrorListener(onErrorListener);
	}

	@Override
	public void setValidityChecker(ValidityCheck validityChecker) {
		allPodcastsTask.setValidityChecker(validityChecker);
	}

	@Override
	public void enqueueAtFront(
			uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue) {
		allPodcastsTask.enqueueAtFront(queue);
	}

	@Override
	public void enqueue(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue) {
		allPodcastsTask.enqueue(queue);
	}

}
