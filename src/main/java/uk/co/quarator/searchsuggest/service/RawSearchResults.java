package uk.co.quarator.searchsuggest.service;

import java.util.List;

/**
 * Raw search results, where the field names match those in the json search results.
 */
public final class RawSearchResults {
    List<RawSearchResult> results;

    final class RawSearchResult {
        final class Section {
            String id;
        }

        Section section;
        String uri;
        String title;
        String subtitle;
        String synopsis;
        String group_uri;
        String image_uri;
        String type;
    }
}
