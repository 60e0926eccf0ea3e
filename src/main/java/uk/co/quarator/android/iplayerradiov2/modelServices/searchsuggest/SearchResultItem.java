/*
 * Holds one entry of a search result list: either a suggestion programme or a podcast. Each
 * constructor sets only its own field. Each getter throws IllegalStateException when the item
 * holds the other kind, so callers check isProgramme or isPodcast first.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

public final class SearchResultItem implements UniqueId {

	private SearchSuggestProgramme programme;
	private Podcast podcast;

	public SearchResultItem(SearchSuggestProgramme programme) {
		this.programme = programme;
	}

	public SearchResultItem(Podcast podcast) {
		this.podcast = podcast;
	}

	public boolean isProgramme() {
		return programme != null;
	}

	public SearchSuggestProgramme getProgramme() {
		if (!isProgramme()) {
			throw new IllegalStateException("Check isProgramme before using getProgramme");
		}
		return programme;
	}

	public boolean isPodcast() {
		return podcast != null;
	}

	public Podcast getPodcast() {
		if (!isPodcast()) {
			throw new IllegalStateException("Check isPodcast before using getPodcast");
		}
		return podcast;
	}

	@Override
	public String getUniqueId() {
		if (isPodcast()) {
			return getPodcast().getUniqueId();
		} else {
			return getProgramme().getPid().stringValue();
		}
	}

}
