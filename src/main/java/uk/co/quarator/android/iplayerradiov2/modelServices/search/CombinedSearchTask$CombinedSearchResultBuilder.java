/*
 * Holds the programme list and podcast list for a combined search. CombinedSearchTask's callbacks
 * set each list separately, and build() wraps both lists in one CombinedSearchResult.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.search.CombinedSearchResult;

/**
 * Collects the programme and podcast results, which may arrive in either order,
 * and builds the CombinedSearchResult from them.
 */
class CombinedSearchTask$CombinedSearchResultBuilder {
	
	final CombinedSearchTask searchTask;
	
	public ProgrammeList mProgrammeList;
	public List<Podcast> mPodcastList;
	
	CombinedSearchTask$CombinedSearchResultBuilder(CombinedSearchTask aSearchTask) {
		searchTask = aSearchTask;
		// Both lists start empty, so build() gets non-null lists even before a setter runs, unless
		// a setter passed null.
		mProgrammeList = new ProgrammeList();
		mPodcastList = new ArrayList<Podcast>();
	}
	
	public CombinedSearchTask$CombinedSearchResultBuilder setProgrammeList(ProgrammeList aProgrammeList) {
		mProgrammeList = aProgrammeList;
		return this;
	}

	public CombinedSearchTask$CombinedSearchResultBuilder setPodcastList(List<Podcast> aPodcastList) {
		mPodcastList = aPodcastList;
		return this;
	}
	
	public CombinedSearchResult build() {
		return new CombinedSearchResult(mProgrammeList, mPodcastList);
	}

}
