/*
 * Builds, once in the constructor, a Searchable that returns combined search result items, joining
 * a remote search-suggest programme search with podcast and station lookups. The suggest part is
 * made from the feed manager's fetcher, a SearchConfig filled from the config's search-suggest
 * builder and API key, and a transformer that turns the response into programmes. It is then
 * wrapped in an AsyncSearchable whose requests run through RequestExecutor on the shared
 * BackgroundTaskQueue and whose results go through a HandlerExecutor. Podcast and station tasks
 * are made anew each time the combined searchable asks for one, and each is wrapped in a
 * ServiceTaskAdapter on the same queue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;

import uk.co.quarator.android.iplayerradiov2.tasks.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.tasks.QueueTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.config.builders.SearchSuggestConfigBuilder;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTask;
import uk.co.quarator.searchsuggest.fetcher.Fetcher;
import uk.co.quarator.searchsuggest.service.config.SearchConfig;
import uk.co.quarator.searchsuggest.service.SearchableFactory;
import uk.co.quarator.searchsuggest.service.HandlerExecutor;
import uk.co.quarator.searchsuggest.service.AsyncSearchable;
import uk.co.quarator.searchsuggest.service.Searchable;

public final class SearchResultItem2SearchableProvider {
    private final FeedManager feedManager;
    private final String apiKey;
    /**
     * Package-private so that RequestExecutor can reach it as provider.queue to enqueue work.
     */
    final BackgroundTaskQueue queue;
    private final Searchable<List<SearchResultItem2>> searchResultItem2Searchable;
    private final SearchSuggestConfigBuilder searchSuggestConfigBuilder;

    public SearchResultItem2SearchableProvider(FeedManager feedManager, BackgroundTaskQueue queue) {
        this.feedManager = feedManager;
        // The config is read once here, so later config changes do not reach this provider's
        // searchable.
        final Config config = feedManager.getConfigProvider().getConfig();
        this.apiKey = config.getSearchSuggestApiKey();
        this.queue = queue;
        this.searchSuggestConfigBuilder = config.getSearchSuggestConfigBuilder();
        // Must stay last: building the searchable reads apiKey, queue and
        // searchSuggestConfigBuilder, which would still be null if this ran before those fields
        // were set.
        searchResultItem2Searchable = createSearchResultItem2Searchable();
    }

    public Searchable<List<SearchResultItem2>> getSearchResultItem2Searchable() {
        return searchResultItem2Searchable;
    }

    private Searchable<List<SearchResultItem2>> createSearchResultItem2Searchable(){
        Searchable<List<SearchSuggestProgramme>> suggestProgrammeSearchable = createSearchSuggestProgrammeSearchable();
        // The providers are callbacks rather than ready-made tasks, so each call to them builds a
        // fresh podcasts or stations task.
        return new CombinedResultsSearchable(
                suggestProgrammeSearchable,
                new CombinedResultsSearchable.PodcastTaskProvider() {
                    @Override
                    public ServiceTask<List<Podcast>> getPodcastTask() {
                        return createPodcastsTask();
                    }
                },
                new CombinedResultsSearchable.StationsListTaskProvider() {
                    @Override
                    public ServiceTask<StationsList> getStationsListTask() {
                        return createStationsTask();
                    }
                }
        );
    }

    private Searchable<List<SearchSuggestProgramme>> createSearchSuggestProgrammeSearchable() {
        final Fetcher searchFetcher = feedManager.getSearchSuggestFetcher();
        final URL baseUrl = getBaseUrl();

        Searchable<List<SearchSuggestProgramme>> suggestSearchable = SearchableFactory.create(
                searchFetcher,
                new SearchConfig(
                        baseUrl,
                        apiKey,
                        searchSuggestConfigBuilder.getLanguage(),
                        searchSuggestConfigBuilder.getResultLimit(),
                        searchSuggestConfigBuilder.getResultsType()
                ),
                new SearchSuggestProgrammeTransformer(feedManager));

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // this provider must be built on a thread that has a Looper.
        return new AsyncSearchable<List<SearchSuggestProgramme>>(suggestSearchable, new RequestExecutor(this), new HandlerExecutor(new Handler()));
    }

    /**
     * A malformed base URL string becomes an unchecked exception, which makes the constructor
     * fail.
     */
    private URL getBaseUrl() {
        try {
            return new URL(searchSuggestConfigBuilder.getBaseUrl());
        } catch (MalformedURLException e) {
            throw new RuntimeException("This shouldn't happen", e);
        }
    }

    final ServiceTask<StationsList> createStationsTask() {
        return new ServiceTaskAdapter<StationsList>(new StationsListTask(feedManager), queue);
    }

    final ServiceTask<List<Podcast>> createPodcastsTask() {
        // The podcasts feed is queried with default, empty FeedParams, and the TaskQueue ties that
        // feed and its params to the feed manager.
        PodcastsFeed feed = feedManager.getFeed(PodcastsFeed.class);
        TaskQueue<List<Podcast>> feedTask = new TaskQueue<>(feed, new FeedParams(), feedManager);
        return new ServiceTaskAdapter<>(feedTask, queue);
    }

    // Runs search requests on the background task queue.
    static class RequestExecutor implements Executor {
        private final SearchResultItem2SearchableProvider provider;

        RequestExecutor(SearchResultItem2SearchableProvider provider) {
            this.provider = provider;
        }

        /**
         * Wraps the command in a QueueTask whose background step just runs it; there is no
         * post-execute work, shouldRetry is false so a failed command is not retried, and the
         * retry delay is zero.
         */
        @Override
        public void execute(final Runnable command) {
            provider.queue.enqueue(new QueueTask() {
                @Override
                public void doInBackground() {
                    command.run();
                }

                @Override
                public void onPostExecute() {
                }

                @Override
                public boolean shouldRetry() {
                    return false;
                }

                @Override
                public int getRetryDelay() {
                    return 0;
                }
            });
        }
    }

}
