/*
 * Answers one search by starting three independent lookups at once: the programme search, the
 * podcast task and the stations task. Each success stores its data in a munger created for this
 * request and calls tryMungeResults. That call merges and delivers only once all three have
 * arrived, so the completion order does not matter. A failure in any lookup delivers an error to
 * the request. Both task failures report PARSE_ERROR, whatever exception occurred.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.searchsuggest.service.ResultListener;
import uk.co.quarator.searchsuggest.service.SearchError;
import uk.co.quarator.searchsuggest.service.SearchRequest;
import uk.co.quarator.searchsuggest.service.SearchFailureListener;
import uk.co.quarator.searchsuggest.service.SearchService;

public final class CombinedResultsSearchable implements SearchService<List<SearchResultItem2>> {
	private final SearchService<List<SearchSuggestProgramme>> searchable;
	private PodcastTaskProvider podcastTaskProvider;
	private StationsListTaskProvider stationsListTaskProvider;	
	
	public CombinedResultsSearchable(SearchService<List<SearchSuggestProgramme>> searchable, PodcastTaskProvider podcastTaskProvider, StationsListTaskProvider stationsListTaskProvider) {
		this.searchable = searchable;
		this.podcastTaskProvider = podcastTaskProvider;
		this.stationsListTaskProvider = stationsListTaskProvider;
	}
	
	@Override
	public void search(final SearchRequest<List<SearchResultItem2>> request) {
		final String searchTerm = request.getQuery();
		// One munger per search call keeps requests from sharing partial data.
		final CombinedResultsMunger munger = new CombinedResultsMunger(searchTerm);
		
		searchable.search(new SearchRequest<List<SearchSuggestProgramme>>(
				searchTerm, new ResultListener<List<SearchSuggestProgramme>>() {
					@Override
					public void onSearchResult(List<SearchSuggestProgramme> searchResults) {
						munger.setSearchResults(searchResults);
						tryMungeResults(munger, request);
					}
				}, new SearchFailureListener() {
					@Override
					public void onSearchFailed(SearchError exception) {
						// The programme search's own error is passed through unchanged.
						request.deliverError(exception);
					}
				}));
		
		podcastTaskProvider.getPodcastTask().doWhile(ServiceTask.alwaysTrue)
			.onException(new OnException() {
				@Override
				public void onException(Exception exception) {
					// The exception itself is not forwarded; any podcast task failure is reported
					// as PARSE_ERROR.
					request.deliverError(SearchError.PARSE_ERROR);
				}
			})
			.whenFinished(new WhenFinished<List<Podcast>>() {
				@Override
				public void whenFinished(List<Podcast> podcasts) {
					munger.setPodcasts(podcasts);
					tryMungeResults(munger, request);			}
			}).start();
		
		stationsListTaskProvider.getStationsListTask().doWhile(ServiceTask.alwaysTrue)
			.onException(new OnException() {
				@Override
				public void onException(Exception exception) {
					request.deliverError(SearchError.PARSE_ERROR);
				}
			})
			.whenFinished(new WhenFinished<StationsList>() {
				@Override
				public void whenFinished(StationsList stationsList) {
					munger.setStationsList(stationsList);
					tryMungeResults(munger, request);
				}
			}).start();
	}
	
	/**
	 * Runs after each of the three arrivals. The first two calls find inputs missing and do
	 * nothing; the last one munges and delivers the list.
	 */
	final void tryMungeResults(CombinedResultsMunger munger, SearchRequest<List<SearchResultItem2>> request) {
		if (munger.isMungable()) {
			List<SearchResultItem2> results = munger.munge();
			request.deliverResult(results);
		}
	}

	/**
	 * getPodcastTask is called once per search, and search then configures and starts the returned
	 * task.
	 */
	public interface PodcastTaskProvider {
		ServiceTask<List<Podcast>> getPodcastTask();
	}

	public interface StationsListTaskProvider {
		ServiceTask<StationsList> getStationsListTask();		
	}

}
