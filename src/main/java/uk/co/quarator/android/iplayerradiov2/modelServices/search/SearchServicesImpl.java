/*
 * Creates the category search tasks and the search-as-you-type debouncer from a shared feed
 * manager, programme cache and suggestion service. The A to Z and latest tasks are wrapped twice:
 * first with the programme cache, then with a stations-list task that adds station names. The
 * most-popular task gets only the station-name wrapper. Each call builds a fresh stations-list
 * task on the queue passed in, so wrapped tasks never share one.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import android.os.Handler;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks.ServiceTasks;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmestationstasks.StationsProgrammeListTaskWrapper;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTaskCreator;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.searchsuggest.dispatch.HandlerScheduler;
import uk.co.quarator.searchsuggest.dispatch.SearchDebouncer;
import uk.co.quarator.searchsuggest.service.SearchService;

public final class SearchServicesImpl implements SearchServices {

	/**
	 * Quiet period in milliseconds the debouncer waits after typing before it passes the query to
	 * searchSuggest.
	 */
	private static final int SEARCH_SUGGEST_DELAY_MS = 400;
	private final FeedManager feedManager;
	private final ProgrammeEntityCache programmeEntityCache;
	private SearchService<List<SearchResultItem>> searchSuggest;

	public SearchServicesImpl(FeedManager feedManager, ProgrammeEntityCache programmeEntityCache, SearchService<List<SearchResultItem>> searchSuggest) {
		this.feedManager = feedManager;
		this.programmeEntityCache = programmeEntityCache;
		this.searchSuggest = searchSuggest;
	}

	@Override
	public ServiceTask<Page<Programme>> createCategorySearchAzTask(String categoryId, int page, TaskQueue backgroundTaskQueue) {
		return wrapWithCacheAndStationNames(new CategorySearchAzTask(categoryId, page, feedManager, backgroundTaskQueue), backgroundTaskQueue);
	}

	@Override
	public ServiceTask<Page<Programme>> createCategorySearchLatestTask(String categoryId, int page, TaskQueue backgroundTaskQueue) {
		return wrapWithCacheAndStationNames(new CategorySearchLatestTask(categoryId, page, feedManager, backgroundTaskQueue), backgroundTaskQueue);
	}

	@Override
	public ServiceTask<Page<Programme>> createCategorySearchMostPopularTask(String categoryId, int page, TaskQueue backgroundTaskQueue) {
		// The most-popular result skips ServiceTasks.wrapProgrammeListTask, so its programmes do
		// not pass through programmeEntityCache.
		return StationsProgrammeListTaskWrapper.wrapProgrammeListWithStationNamesTask(new CategorySearchMostPopularTask(categoryId, page, feedManager, backgroundTaskQueue),
				StationsListTaskCreator.createStationsListTask(feedManager, backgroundTaskQueue));
	}

	@Override
	public SearchDebouncer<List<SearchResultItem>> getSearchAsYouTypeManager(TaskQueue localBackgroundTask) {
		// The no-argument Handler binds to the Looper of the calling thread, so this must run on a
		// thread that has one, and scheduled searches fire there. Each call returns a new
		// debouncer around the same searchSuggest service.
		return SearchDebouncer.create(searchSuggest, SEARCH_SUGGEST_DELAY_MS, new HandlerScheduler(new Handler()));
	}

	private ServiceTask<Page<Programme>> wrapWithCacheAndStationNames(ServiceTask<Page<Programme>> task, TaskQueue backgroundTaskQueue) {
		// The cache wrapper is the inner one, so the station-name step works on the task that has
		// already been wrapped with the cache.
		return StationsProgrammeListTaskWrapper.wrapProgrammeListWithStationNamesTask(ServiceTasks.wrapProgrammeListTask(task, programmeEntityCache),
				StationsListTaskCreator.createStationsListTask(feedManager, backgroundTaskQueue));
	}
}
