package uk.co.quarator.searchsuggest.service;

import java.net.URL;

public interface UrlBuilder {
    /**
     * Builds the URL given the supplied query
     * @param query The query present on the URL
     * @return The URL representing the specified query
     */
    public URL buildUrl(String query);
}
