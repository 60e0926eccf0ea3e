/*
 * A search service that sends one query to three asynchronous sources: the suggestion search, a
 * podcasts task and a stations-list task. Each success stores its piece on a munger created for
 * that request and then tries to merge. Only the arrival that completes the set produces the
 * combined list for the original request. Any source failure reports an error to the original
 * request, and podcast or station task exceptions are always mapped to PARSE_ERROR.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.searchsuggest.service.SearchError;
import uk.co.quarator.searchsuggest.service.SearchFailureListener;
import uk.co.quarator.searchsuggest.service.SearchRequest;
import uk.co.quarator.searchsuggest.service.ResultListener;
import uk.co.quarator.searchsuggest.service.SearchService;

public final class CombinedResultsSearchable implements SearchService<List<SearchResultItem>> {

	private final SearchService<List<SearchSuggestProgramme>> searchable;
	private PodcastTaskProvider podcastTaskProvider;
	private StationsListTaskProvider stationsListTaskProvider;

	public CombinedResultsSearchable(SearchService<List<SearchSuggestProgramme>> searchable,
			PodcastTaskProvider podcastTaskProvider,
			StationsListTaskProvider stationsListTaskProvider) {
		this.searchable = searchable;
		this.podcastTaskProvider = podcastTaskProvider;
		this.stationsListTaskProvider = stationsListTaskProvider;
	}

	@Override
	public void search(final SearchRequest<List<SearchResultItem>> originalRequest) {
		final String searchTerm = originalRequest.getQuery();
		// A new munger per search keeps the pieces of different queries apart.
		final CombinedResultsMunger combinedResultsMunger = new CombinedResultsMunger(searchTerm);

		//Setup searchable request
		SearchRequest<List<SearchSuggestProgramme>> searchSuggestRequest = new SearchRequest<List<SearchSuggestProgramme>>(searchTerm, new ResultListener<List<SearchSuggestProgramme>>() {
			@Override
			public void onSearchResult(List<SearchSuggestProgramme> searchSuggestResults) {
				combinedResultsMunger.setSearchResults(searchSuggestResults);
				tryMungeResults(combinedResultsMunger, originalRequest);
			}
		}, new SearchFailureListener() {
			@Override
			public void onSearchFailed(SearchError error) {
				// Suggestion failures pass through with their own error value unchanged.
				originalRequest.deliverError(error);
			}
		});
		// All three sources are started one after another without waiting, so they can finish in
		// any order.
		searchable.search(searchSuggestRequest);

		//Get Podcasts
		podcastTaskProvider.getPodcastTask()
			.doWhile(ServiceTask.alwaysTrue)
			.onException(new ServiceTask.OnException() {
				@Override
				public void onException(Exception e) {
					originalRequest.deliverError(SearchError.PARSE_ERROR);
				}})
			.whenFinished(new ServiceTask.WhenFinished<List<Podcast>>() {
				@Override
				public void whenFinished(List<Podcast> items) {
					combinedResultsMunger.setPodcasts(items);
					tryMungeResults(combinedResultsMunger, originalRequest);
				}})
			.start();

		//Get StationsList
		stationsListTaskProvider.getStationsListTask()
			.doWhile(ServiceTask.alwaysTrue)
			.onException(new ServiceTask.OnException() {
				@Override
				public void onException(Exception e) {
					originalRequest.deliverError(SearchError.PARSE_ERROR);
				}})
			.whenFinished(new ServiceTask.WhenFinished<StationsList>() {
				@Override
				public void whenFinished(StationsList stationsList) {
					combinedResultsMunger.setStationsList(stationsList);
					tryMungeResults(combinedResultsMunger, originalRequest);
				}})
			.start();
	}

	/**
	 * Called after each arrival. The first two arrivals find the munger incomplete and return
	 * without delivering.
	 */
	private void tryMungeResults(final CombinedResultsMunger combinedResultsMunger, final SearchRequest<List<SearchResultItem>> originalRequest) {
		if (combinedResultsMunger.isMungable()) {
			originalRequest.deliverResult(combinedResultsMunger.munge());
		}
	}

	/**
	 * Providers are asked for a new task on every search, since each search starts its own podcast
	 * and station tasks.
	 */
	public interface PodcastTaskProvider {
		ServiceTask<List<Podcast>> getPodcastTask();
	}
	
	public interface StationsListTaskProvider {
		ServiceTask<StationsList> getStationsListTask();
	}
}
