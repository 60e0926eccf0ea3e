/*
 * Gathers the three inputs of a search (suggested programmes, all podcasts and the stations list)
 * and merges them into an ordered list of SearchResultItem. Each setter raises its own flag, and
 * build refuses to run until all three are set, so a null value passed in still counts as set.
 * build first gives programmes their station titles. It then swaps a series programme for the
 * podcast whose short title equals its id, and appends podcasts whose titles match the query,
 * sorted A to Z. reset clears the flags so the same builder can collect another run.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;
import uk.co.quarator.android.iplayerradiov2.model.PodcastStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.search.SearchResultItem;

class SearchResultsBuilder {
	
	private boolean programmesSet = false;
	private boolean podcastListSet = false;
	private boolean stationsListSet = false;
	
	private ProgrammeList programmes = null;
	private StationsList stationsList = null;
	/**
	 * Must be non-null by the time build runs, since findPodcastsMatchingQuery trims it.
	 */
	private String searchQuery = null;
	private List<Podcast> allPodcastList = new ArrayList<Podcast>();
	/**
	 * Working list refilled by each build; it never holds inputs.
	 */
	private List<Podcast> matchingPodcasts = new ArrayList<Podcast>();
	
	public SearchResultsBuilder(String query) {
		this.searchQuery = query;
	}
	
	public SearchResultsBuilder setProgrammeList(ProgrammeList programmes) {
		this.programmesSet = true;
		this.programmes = programmes;
		return this;
	}
	
	public SearchResultsBuilder setAllPodcastList(List<Podcast> allPodcastList) {
		this.podcastListSet = true;
		// The list is kept by reference and build removes podcasts from it, so the caller's list
		// object is changed.
		this.allPodcastList = allPodcastList;
		
		return this;
	}
	
	public SearchResultsBuilder setStationsList(StationsList stationsList) {
		this.stationsListSet = true;
		this.stationsList = stationsList;
		return this;
	}
	
	public boolean isBuildable() {
		return programmesSet && podcastListSet && stationsListSet;
	}
	
	public void reset() {
		programmesSet = false;
		podcastListSet = false;
		stationsListSet = false;
		// Reset leaves an empty list rather than null, but build still waits for the flags.
		// matchingPodcasts is cleared by each build.
		programmes = new ProgrammeList();
		allPodcastList = new ArrayList<Podcast>();
		stationsList = null;
	}
	
	public List<SearchResultItem> build() {
		if(!isBuildable())
			throw new IllegalStateException("Should not call build() if isBuildable() == false");
		
		// Station titles are applied to every programme before any of them is wrapped in a result
		// item.
		for(Programme programme : programmes) {
			ProgrammeStationTitles.safeSetStationTitleOnProgramme(programme, stationsList);
		}
		List<SearchResultItem> searchResults = new ArrayList<SearchResultItem>();
		
		Podcast podcastWithMatchingShortTitle;
		for(Programme programme : programmes) {
			podcastWithMatchingShortTitle = getPodcastWithShortTitleMatchingPid(programme.getId());
			// For example, a series programme with id "p1" and a podcast whose short title is "p1"
			// yields a podcast item in that programme's position.
			if(programme.isSeries() && podcastWithMatchingShortTitle != null) {
				// Removing it here stops the query match below from adding the same podcast a
				// second time.
				allPodcastList.remove(podcastWithMatchingShortTitle);
				searchResults.add(new SearchResultItem(podcastWithMatchingShortTitle));
			} else
				searchResults.add(new SearchResultItem(programme));
		}
		
		findPodcastsMatchingQuery();
		addMatchingPodcastsToSearchResults(searchResults);
		
		return searchResults;		
	}

	private void addMatchingPodcastsToSearchResults(List<SearchResultItem> searchResults) {
		// Sorted in place before station titles are applied and items appended after the
		// programmes.
		Collections.sort(matchingPodcasts, new Podcast.AToZComparator());
		PodcastStationTitles.safeSetStationTitlesOnPodcastss(matchingPodcasts, stationsList);	
		for (Podcast podcast : matchingPodcasts)
			searchResults.add(new SearchResultItem(podcast));
	}

	private void findPodcastsMatchingQuery() {
		// searching for "podcast" or "podcasts" lists every podcast that has episodes
		boolean matchAllPodcasts = searchQuery.trim().equalsIgnoreCase("Podcast") || searchQuery.trim().equalsIgnoreCase("Podcasts");
		// Cleared because the list is a field reused across builds.
		matchingPodcasts.clear();
		for (Podcast podcast : allPodcastList)
			if(podcast.hasAvailableEpisodes() && (matchAllPodcasts || TextUtils2.containsNormalized(podcast.getTitle(), searchQuery)))
				matchingPodcasts.add(podcast);
	}

	/**
	 * Linear scan that returns the first podcast whose short title equals the id's string value,
	 * or null.
	 */
	private Podcast getPodcastWithShortTitleMatchingPid(ProgrammeId programmeId) {
		for(Podcast podcastWithMatchingShortTitle : allPodcastList)
			if(programmeId.stringValue().equals(podcastWithMatchingShortTitle.getShortTitle()))
				return podcastWithMatchingShortTitle;
		return null;
	}

}
