/*
 * Maps each option to the category_media_type value that SearchRequestConfig sends; the null value
 * leaves the parameter out.
 */
package uk.co.quarator.searchsuggest.service.config;

/**
 * Media type a search is limited to, sent as category_media_type; ANY_CAT_MEDIA_TYPE sends none.
 */
public enum MediaTypeFilter {
    ANY_CAT_MEDIA_TYPE(null),
    AUDIO("audio"),
    VIDEO("video");

    final String value;

    MediaTypeFilter(String value) {
        this.value = value;
    }
}
