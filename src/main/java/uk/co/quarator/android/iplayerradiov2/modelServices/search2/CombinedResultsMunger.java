/*
 * Merges programme search results with podcasts into one ordered list. The search term comes from
 * the constructor and the other three inputs from setters, in any order; munge may run only once
 * isMungable reports all four non-null. Each programme keeps its place, except that a series whose
 * pid equals the short title of a podcast with available episodes is swapped for that podcast.
 * Podcasts matching the search term are then appended in A to Z order. Swapped podcasts are
 * removed from the caller's list given to setPodcasts, so they are not appended a second time.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;
import uk.co.quarator.android.iplayerradiov2.model.PodcastStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.Programme.Type;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast.AToZComparator;

public class CombinedResultsMunger {

	private static final String PODCASTS = "Podcasts";
	private static final String PODCAST = "Podcast";

	private String searchTerm;
	private List<SearchSuggestProgramme> searchResults;
	private List<Podcast> podcasts;
	private StationsList stationsList;

	public CombinedResultsMunger(String searchTerm) {
		this.searchTerm = searchTerm;
	}
	
	public void setSearchResults(List<SearchSuggestProgramme> searchResults) {
		this.searchResults = searchResults;
	}
	
	public void setPodcasts(List<Podcast> podcasts) {
		this.podcasts = podcasts;
	}	

	public void setStationsList(StationsList stationsList) {
		this.stationsList = stationsList;
	}

	public boolean isMungable() {
		return searchTerm != null && searchResults != null && podcasts != null && stationsList != null;
	}

	public List<SearchResultItem2> munge() {
		if (!isMungable()) {
			throw new IllegalStateException("Cannot munge results until have all required data");
		}
		
		List<SearchResultItem2> listWithPodcastInserted = new ArrayList<SearchResultItem2>();
		
		for (SearchSuggestProgramme searchResult : searchResults) {
			Podcast matchingPodcast = getPodcastWithShortTitleMatchingPid(searchResult.getPid());
			boolean hasPodcast = matchingPodcast != null;
			
			// Any other case keeps the programme: a non-series, a series with no matching podcast,
			// or one whose podcast has no available episodes.
			if (searchResult.getType() == Type.SERIES && hasPodcast && matchingPodcast.hasAvailableEpisodes()) {
				// Removing the podcast here stops findPodcastsMatchingQuery from appending it
				// again later in munge.
				podcasts.remove(matchingPodcast);
				PodcastStationTitles.safeSetStationTitleOnPodcast(matchingPodcast, stationsList);
				listWithPodcastInserted.add(new SearchResultItem2(matchingPodcast));
			} else {
				listWithPodcastInserted.add(new SearchResultItem2(searchResult));
			}
		}
		
		addMatchingPodcastsToSearchResults(findPodcastsMatchingQuery(), listWithPodcastInserted);
		
		return listWithPodcastInserted;
	}
	
	private void addMatchingPodcastsToSearchResults(List<Podcast> podcastsMatchingQuery, List<SearchResultItem2> listWithPodcastInserted) {
		// Sorts the freshly filtered list, not the podcasts field, so only the appended tail is
		// alphabetical.
		Collections.sort(podcastsMatchingQuery, new AToZComparator());
		PodcastStationTitles.safeSetStationTitlesOnPodcastss(podcastsMatchingQuery, stationsList);
		for (Podcast podcast : podcastsMatchingQuery) {
			listWithPodcastInserted.add(new SearchResultItem2(podcast));
		}
	}
	
	// A search term of "Podcast" or "Podcasts" matches every podcast with available episodes.
	private List<Podcast> findPodcastsMatchingQuery() {
		List<Podcast> filteredSortedList = new ArrayList<Podcast>();
			
		// The check trims and ignores case, so " PODCASTS " also counts.
		boolean querySearchesForPodcasts =  searchTerm.trim().equalsIgnoreCase(PODCAST) || searchTerm.trim().equalsIgnoreCase(PODCASTS);
		
		for (Podcast podcast : podcasts) {
			// Podcasts without available episodes are never appended, whatever their title.
			if (podcast.hasAvailableEpisodes() && (querySearchesForPodcasts || TextUtils2.containsNormalized(podcast.getTitle(), searchTerm))) {
				filteredSortedList.add(podcast);
			}
	}
		return filteredSortedList;
	}
	
	/**
	 * Returns the first podcast in list order whose short title equals the pid string, or null
	 * when none does.
	 */
	private Podcast getPodcastWithShortTitleMatchingPid(ProgrammeId programmeId) {
		for (Podcast podcast : podcasts) {
			if (programmeId.stringValue().equals(podcast.getShortTitle())) {
				return podcast;
			}
		}
		return null;
	}

}
