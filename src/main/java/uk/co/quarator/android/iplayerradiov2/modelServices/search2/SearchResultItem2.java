/*
 * Holds either a programme or a podcast, chosen by the constructor used. The is methods tell
 * which, and each getter throws IllegalStateException when called for the other kind.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

public final class SearchResultItem2 {

	private SearchSuggestProgramme programme;
	private Podcast podcast;

	public SearchResultItem2(SearchSuggestProgramme programme) {
		this.programme = programme;
	}

	public SearchResultItem2(Podcast podcast) {
		this.podcast = podcast;
	}

	/**
	 * A null passed to either constructor leaves both isProgramme and isPodcast false.
	 */
	public boolean isProgramme() {
		return (programme != null);
	}

	public SearchSuggestProgramme getProgramme() {
		if (!isProgramme()) {
			throw new IllegalStateException("Check isProgramme before using getProgramme");
		}
		return programme;
	}

	public boolean isPodcast() {
		return (podcast != null);
	}

	public Podcast getPodcast() {
		if (!isPodcast()) {
			throw new IllegalStateException("Check isPodcast before using getPodcast");
		}
		return podcast;
	}

}
