/*
 * Runs three loads for one search query and combines them into one list of SearchResultItem: all
 * podcasts, the stations list, and programme suggestions through FreeTextSearchSuggestTask. Each
 * load stores its result in the shared SearchResultsBuilder and then calls
 * attemptBuildAndReturnSearchResults. The listener therefore gets the combined list only once all
 * three have arrived, in whatever order they finish. enqueue and enqueueAtFront reset the builder
 * and create fresh sub-tasks on each call, using the listeners held at that moment, so the set
 * methods must be called before queueing.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.tasks.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.search.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;

public final class GetSearchResultsTask implements TaskQueue<List<SearchResultItem>> {
	
	/**
	 * Tag for log messages from the suggestion error handler.
	 */
	static final String TAG = GetSearchResultsTask.class.getSimpleName();
	
    private FeedManager feedManager;
	private OnModelLoadedListener<List<SearchResultItem>> onModelLoadedListener;
	ValidityChecker validityChecker;
	OnErrorListener onErrorListener;
	
	private TaskQueue<List<Podcast>> allPodcastsTask;
	private TaskQueue<StationsList> stationListTask;
	private FreeTextSearchSuggestTask freeTextSearchSuggestTask;
	
	/**
	 * One builder serves the task's whole lifetime; it is reset at the start of every enqueue so
	 * inputs from a previous run are not counted.
	 */
	final SearchResultsBuilder searchResultsBuilder;
	private String query;

	public GetSearchResultsTask(FeedManager feedManager, String query) {
        this.feedManager = feedManager;
        this.query = query;
		searchResultsBuilder = new SearchResultsBuilder(query);
	}
	
	/**
	 * Creates new sub-task objects on every call, so the listeners wired here belong only to the
	 * current run.
	 */
	private void setupTasks(BackgroundTaskQueue backgroundTaskQueue) {
		allPodcastsTask = createAllPodcastsTask();
		// The current checker and error listener objects are passed in directly, so later calls to
		// the setters do not reach tasks already created.
		allPodcastsTask.setValidityChecker(validityChecker);
		allPodcastsTask.setOnErrorListener(onErrorListener);
		allPodcastsTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Podcast>>() {
			@Override
			public void onModelLoaded(List<Podcast> allPodcastList) {
				searchResultsBuilder.setAllPodcastList(allPodcastList);
				attemptBuildAndReturnSearchResults();
			}
		});
		
		stationListTask = createStationListTask();
		stationListTask.setValidityChecker(validityChecker);
		stationListTask.setOnErrorListener(onErrorListener);
		stationListTask.setOnModelLoadedListener(new OnModelLoadedListener<StationsList>() {
			@Override
			public void onModelLoaded(StationsList stationsList) {
				searchResultsBuilder.setStationsList(stationsList);
				attemptBuildAndReturnSearchResults();
			}
		});
		
		// Gets the background queue now because its second stage queues itself on it later.
		freeTextSearchSuggestTask = new FreeTextSearchSuggestTask(query, feedManager, backgroundTaskQueue);
		freeTextSearchSuggestTask
		.doWhile(new ServiceTask.Condition() {
			@Override public boolean isTrue() {
				// Calls validityChecker directly, so a checker must be set before queueing.
				return validityChecker.isValid();
			}
		})
		.onException(new ServiceTask.OnException() {
			@Override public void onException(Exception e) {
				// Only a FeedLoadException reaches the error listener; any other exception is just
				// logged.
				if (e instanceof FeedLoadException)
					onErrorListener.onError((FeedLoadException) e);
				else
					Logger.log(TAG, "Non ModelProviderException thrown during free text search", e);
			}
		})
		.whenFinished(new ServiceTask.WhenFinished<ProgrammeList>() {
			@Override public void whenFinished(ProgrammeList result) {
				searchResultsBuilder.setProgrammeList(result);
				attemptBuildAndReturnSearchResults();
			}
		});
	}
	
	/**
	 * Called after each of the three arrivals. For example, if stations arrive, then podcasts,
	 * then programmes, only the third call finds all flags set and builds.
	 */
	final void attemptBuildAndReturnSearchResults() {
		if(searchResultsBuilder.isBuildable() && onModelLoadedListener != null)
			onModelLoadedListener.onModelLoaded(searchResultsBuilder.build());
	}

    private TaskQueue<List<Podcast>> createAllPodcastsTask() {
        PodcastsFeed podcastsFeed = feedManager.getFeed(PodcastsFeed.class);
        return new TaskQueue<List<Podcast>>(podcastsFeed, new FeedParams(), feedManager);
    }

    private TaskQueue<StationsList> createStationListTask() {
        StationsFeed stationsFeed = feedManager.getFeed(StationsFeed.class);
        return new TaskQueue<StationsList>(stationsFeed, new FeedParams(), feedManager);
    }

	@Override
	public void setOnModelLoadedListener(OnModelLoadedListener<List<SearchResultItem>> listener) {
		onModelLoadedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}
	
	@Override
	public void setValidityChecker(ValidityChecker checker) {
		this.validityChecker = checker;
	}
	
	@Override
	public void enqueueAtFront(BackgroundTaskQueue backgroundTaskQueue) {
        // Cleared first so all three flags start false for this run.
        this.searchResultsBuilder.reset();
		setupTasks(backgroundTaskQueue);
		// Podcasts and stations go to the front. The suggestion lookup is queued by start(), which
		// uses the normal enqueue; its follow-up fetch is placed at the front later.
		allPodcastsTask.enqueueAtFront(backgroundTaskQueue);
		stationListTask.enqueueAtFront(backgroundTaskQueue);
		freeTextSearchSuggestTask.start();
	}
	
	@Override
	public void enqueue(BackgroundTaskQueue backgroundTaskQueue) {
		this.searchResultsBuilder.reset();
		setupTasks(backgroundTaskQueue);
		allPodcastsTask.enqueue(backgroundTaskQueue);
		stationListTask.enqueue(backgroundTaskQueue);
		freeTextSearchSuggestTask.start();
	}

}
