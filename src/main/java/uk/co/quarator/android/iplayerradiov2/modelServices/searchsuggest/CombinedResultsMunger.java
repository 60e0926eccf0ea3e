/*
 * Merges suggestion programmes and podcasts into one ordered result list once a search term,
 * search results, podcasts and a stations list are all present. munge first walks the suggestions
 * in order. Each series whose pid equals a podcast short title, where that podcast has episodes,
 * is swapped for the podcast. Podcasts matching the term are then appended in A to Z order.
 * Swapped podcasts are removed from the podcasts list so they appear only once, which changes the
 * list that was passed to setPodcasts.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.PodcastStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

public class CombinedResultsMunger {
	private static final String PODCASTS = "Podcasts";
	private static final String PODCAST = "Podcast";
	private List<SearchSuggestProgramme> searchResults;
	private StationsList stationsList;
	private List<Podcast> podcasts;
	private String searchTerm;
	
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
	
	/**
	 * Each setter fills one slot, and the merge may run only when all four are non-null, including
	 * the term given to the constructor.
	 */
	public boolean isMungable() {
		return this.searchTerm != null &&
				this.searchResults != null &&
				this.podcasts != null &&
				this.stationsList != null;
	}

	public List<SearchResultItem> munge() {
		if (!isMungable()) {
			// Refuses a partial merge instead of producing a list with sources missing.
			throw new IllegalStateException("Cannot munge results until have all required data");
		}
		List<SearchResultItem> magicResultList = new ArrayList<SearchResultItem>();
		for (SearchSuggestProgramme result : searchResults) {
			Podcast podcast = getPodcastWithShortTitleMatchingPid(result.getPid());
			// For example, a SERIES suggestion with pid x and a podcast with short title x and
			// available episodes yields a podcast item. A non-series suggestion, or a matching
			// podcast without episodes, yields the plain programme item.
			if (result.getType() == Programme.Type.SERIES && podcast != null && podcast.hasAvailableEpisodes()) {
				// Removing the podcast here keeps findPodcastsMatchingQuery from adding it a
				// second time at the end.
				podcasts.remove(podcast);
				PodcastStationTitles.safeSetStationTitleOnPodcast(podcast, stationsList);
				magicResultList.add(new SearchResultItem(podcast));
			} else {
				magicResultList.add(new SearchResultItem(result));
			}
		}
		addMatchingPodcastsToSearchResults(findPodcastsMatchingQuery(), magicResultList);
		return magicResultList;
	}

	private void addMatchingPodcastsToSearchResults(List<Podcast> findPodcastsMatchingQuery, List<SearchResultItem> magicResultList) {
		Collections.sort(findPodcastsMatchingQuery, new Podcast.AToZComparator());
		PodcastStationTitles.safeSetStationTitlesOnPodcastss(findPodcastsMatchingQuery, stationsList);
		for (Podcast podcast : findPodcastsMatchingQuery) {
			magicResultList.add(new SearchResultItem(podcast));
		}
	}

	private List<Podcast> findPodcastsMatchingQuery() {
		List<Podcast> foundPodcasts = new ArrayList<Podcast>();
		// A term of "podcast" or "podcasts", in any case and with surrounding spaces, lists every
		// podcast that has episodes.
		boolean searchTermIsPodcastRelated = searchTerm.trim().equalsIgnoreCase(PODCAST) || searchTerm.trim().equalsIgnoreCase(PODCASTS);
		for (Podcast podcast : podcasts) {
			boolean showPodcastInResultList = podcast.hasAvailableEpisodes() &&
				(searchTermIsPodcastRelated || TextUtils2.containsNormalized(podcast.getTitle(), searchTerm));
			if (showPodcastInResultList) {
				foundPodcasts.add(podcast);
			}
		}
		return foundPodcasts;
	}

	/**
	 * Linear scan; the first podcast whose short title equals the pid string wins, and null means
	 * no podcast matches.
	 */
	private Podcast getPodcastWithShortTitleMatchingPid(ProgrammeId pid) {
		for (Podcast podcast : podcasts) {
			if (pid.stringValue().equals(podcast.getShortTitle())) {
				return podcast;
			}
		}
		return null;
	}
}
