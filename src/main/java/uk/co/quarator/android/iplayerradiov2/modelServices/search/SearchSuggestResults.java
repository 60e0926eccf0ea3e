/*
 * Holds the flat suggestion list built by the transformer. getResults returns that same list, and
 * getPids maps it, in order, to one ProgrammeId per suggestion.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public final class SearchSuggestResults {
	private List<SearchSuggestResult> searchSuggestResults;

	public SearchSuggestResults(List<SearchSuggestResult> searchSuggestResults) {
		this.searchSuggestResults = searchSuggestResults;
	}

	/**
	 * Per-entry holder filled by the transformer's wrapper adapter; only its tleos are copied into
	 * results.
	 */
	public static class SearchSuggestResultWrapper {
		public String id;
		public List<SearchSuggestResult.Tleo> tleos;
	}
	
	public ProgrammeId[] getPids(){
		List<ProgrammeId> pidsList = new ArrayList<ProgrammeId>();
		
		for (SearchSuggestResult searchSuggestResult : searchSuggestResults) {
			pidsList.add(new ProgrammeId(searchSuggestResult.tleo.pid));
		}
		
		return pidsList.toArray(new ProgrammeId[pidsList.size()]);
	}
	
	public List<SearchSuggestResult> getResults(){
		return searchSuggestResults;
	}
	
	
}
