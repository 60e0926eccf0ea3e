/*
 * Turns a search query into the full suggestion URL. The base URL, api key, three filters and
 * static params are fixed at construction. buildUrl copies the base URL text and appends encoded
 * parameters through appendParam, which drops any parameter whose value is null, so each filter's
 * ANY option adds nothing to the URL.
 */
package uk.co.quarator.searchsuggest.service.config;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import uk.co.quarator.searchsuggest.service.UrlBuilder;

/**
 * Builds the search suggestion URL: the base URL with the query, the api key, the filters that
 * are set and the static params of the config.
 */
public final class SearchRequestConfig implements UrlBuilder {
    private final URL baseUrl;
    private final String apiKey;
    private final MediaTypeFilter mediaType;
    private final SiteFilter site;
    private final GroupLevelFilter groupLevel;
    private final Map<String, String> staticParams;

    public SearchRequestConfig(URL baseUrl, String apiKey, MediaTypeFilter mediaType, SiteFilter site, GroupLevelFilter groupLevel, Map<String, String> staticParams) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.mediaType = mediaType;
        this.site = site;
        this.groupLevel = groupLevel;
        this.staticParams = staticParams;
    }

    @Override
    public URL buildUrl(String query) {
        StringBuilder url = new StringBuilder(baseUrl.toString());
        url.append(baseUrl.getQuery() == null ? '?' : '&').append("q=").append(encode(query));
        appendParam(url, "apikey", apiKey);
        appendParam(url, "category_media_type", mediaType.value);
        appendParam(url, "category_site", site.value);
        appendParam(url, "group_level", groupLevel.value);
        // Static params come after the filters, in the map's iteration order, with each name and
        // value encoded.
        for (Map.Entry<String, String> param : staticParams.entrySet()) {
            appendParam(url, param.getKey(), param.getValue());
        }
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        // A null apiKey or a null static value is skipped the same way as an ANY filter.
        if (value != null) {
            url.append('&').append(encode(name)).append('=').append(encode(value));
        }
    }

    private static String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so this checked exception is not expected
            // here, and it is rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
