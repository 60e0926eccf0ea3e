/*
 * Holds one search suggestion as a single Tleo whose pid, type and title Gson fills from the
 * response.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

public final class SearchSuggestResult {
	public static class Tleo {
		public String pid;
		public String type;
		public String title;
	}

	public Tleo tleo;
	
	public SearchSuggestResult(Tleo tleo){
		this.tleo = tleo;
	}
}
