/*
 * Maps each option to the category_site value that SearchRequestConfig sends; null leaves the
 * parameter out.
 */
package uk.co.quarator.searchsuggest.service.config;

/**
 * Site a search is limited to, sent as category_site; ANY_CAT_SITE sends none.
 */
public enum SiteFilter {
    ANY_CAT_SITE(null),
    PROGRAMMES("programmes");

    final String value;

    SiteFilter(String value) {
        this.value = value;
    }
}
