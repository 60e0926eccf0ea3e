/*
 * Assembles the combined search service once, at construction, from the feed manager's config, an
 * HTTP client provider and a background task queue. Suggestion requests go through a network
 * search service. That service is wrapped so requests run on the task queue and results are posted
 * back through a Handler. Podcast and station lists come from new feed tasks adapted to
 * ServiceTask on the same queue, one pair per search. The getter returns the instance built in the
 * constructor.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.SearchSuggestUrl;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTask;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.http.Requester;
import uk.co.quarator.searchsuggest.service.HandlerExecutor;
import uk.co.quarator.searchsuggest.service.NetworkSearchService;
import uk.co.quarator.searchsuggest.service.SearchService;
import uk.co.quarator.searchsuggest.service.ThreadHoppingSearchService;
import uk.co.quarator.searchsuggest.service.config.SearchRequestConfig;

public final class SearchResultItemSearchableProvider {

	private final FeedManager feedManager;
	private final String apiKey;
	private SearchSuggestUrl searchSuggestConfigBuilder;
	private final TaskQueue queue;
	private ClientProvider bbcHttpClientProvider;
	private final SearchService<List<SearchResultItem>> searchResultItem2Searchable;

	public SearchResultItemSearchableProvider(FeedManager feedManager,
			TaskQueue queue, ClientProvider bbcHttpClientProvider) {
		this.feedManager = feedManager;
		this.bbcHttpClientProvider = bbcHttpClientProvider;
		// The API key and URL builder are read from config once here; later config changes are not
		// picked up.
		Config config = feedManager.getFeedContext().getConfig();
		this.apiKey = config.getSearchSuggestApiKey();
		this.queue = queue;
		this.searchSuggestConfigBuilder = config.getSearchSuggestConfigBuilder();

		// Must come last, because building the service reads apiKey, searchSuggestConfigBuilder,
		// queue and bbcHttpClientProvider.
		this.searchResultItem2Searchable = createSearchResultItem2Searchable();
	}

	public SearchService<List<SearchResultItem>> getSearchResultItem2Searchable() {
		return searchResultItem2Searchable;
	}

	private SearchService<List<SearchResultItem>> createSearchResultItem2Searchable() {

		SearchService<List<SearchSuggestProgramme>> searchSuggestProgrammeSearchable = createSearchSuggestProgrammeSearchable();

		return new CombinedResultsSearchable(searchSuggestProgrammeSearchable,
				new CombinedResultsSearchable.PodcastTaskProvider() {
					@Override
					public ServiceTask<List<Podcast>> getPodcastTask() {
						// Called by CombinedResultsSearchable on each search, so every query
						// reloads the podcasts feed through a new loader.
						return createPodcastsTask();
					}},
				new CombinedResultsSearchable.StationsListTaskProvider() {
					@Override
					public ServiceTask<StationsList> getStationsListTask() {
						return createStationsTask();
					}
				});


	}

	private SearchService<List<SearchSuggestProgramme>> createSearchSuggestProgrammeSearchable() {
		Requester networkClient = bbcHttpClientProvider.getBaseClient();
		URL baseUrl = getBaseUrl();
		SearchSuggestProgrammeTransformer responseTransformer = new SearchSuggestProgrammeTransformer(feedManager);
		// Request settings come entirely from the configured builder: base URL, API key, media
		// type, site and group level filters, plus fixed extra parameters.
		SearchRequestConfig searchRequestConfig = new SearchRequestConfig(baseUrl,
				this.apiKey,
				searchSuggestConfigBuilder.mediaTypeFilter(),
				searchSuggestConfigBuilder.siteFilter(),
				searchSuggestConfigBuilder.groupLevelFilter(),
				searchSuggestConfigBuilder.staticParamMap());
		SearchService<List<SearchSuggestProgramme>> network =
				NetworkSearchService.<List<SearchSuggestProgramme>> create(networkClient,
				searchRequestConfig,
				responseTransformer);
		Executor executor = new RequestExecutor();
		// new Handler() uses the Looper of the thread running the constructor, so result events
		// are dispatched on that thread.
		Handler mainThreadHandler = new Handler();
		HandlerExecutor eventDispatcher = new HandlerExecutor(mainThreadHandler);
		// Network calls run through RequestExecutor on the task queue, and results come back
		// through the Handler-based dispatcher.
		return new ThreadHoppingSearchService<List<SearchSuggestProgramme>>(network, executor, eventDispatcher);
	}

	private URL getBaseUrl() {
		try {
			return new URL(this.searchSuggestConfigBuilder.baseUrl());
		} catch (MalformedURLException e) {
			// A malformed configured base URL surfaces as an unchecked exception and aborts
			// construction of the provider.
			throw new RuntimeException("This shouldn't happen", e);
		}
	}

	private ServiceTask<StationsList> createStationsTask() {
		// The stations-list task is adapted to run on the shared background queue.
		return new ServiceTaskAdapter<StationsList>(new StationsListTask(feedManager), queue);
	}

	private ServiceTask<List<Podcast>> createPodcastsTask() {
		ModelFeed feed = feedManager.getFeed(PodcastsFeed.class);
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		// The podcasts feed is loaded with default params and adapted to a ServiceTask on the same
		// queue.
		ModelLoader<List<Podcast>> modelLoader = new ModelLoader<List<Podcast>>(feed, feedParams, feedManager);
		return new ServiceTaskAdapter<List<Podcast>>(modelLoader, queue);
	}

	// Runs search requests on the background task queue
	private class RequestExecutor implements Executor {
		@Override
		public void execute(final Runnable command) {
			// Each command is appended to the end of the queue as a task that never retries, with
			// no retry delay and no post-execute step; the whole command runs in doInBackground.
			queue.addLast(new RetryableTask() {
				@Override
				public boolean shouldRetry() {
					return false;
				}

				@Override
				public void onPostExecute() {
				}

				@Override
				public void doInBackground() {
					command.run();
				}

				@Override
				public int getRetryDelay() {
					return 0;
				}
			});

		}

	}

}
