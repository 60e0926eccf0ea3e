/*
 * Turns a UTF-8 JSON search response into SearchResults. Gson maps the text onto RawSearchResults.
 * Only items whose uri carries a supported prefix are kept, and their URIs are reduced to trailing
 * identifiers. Missing text fields become empty strings and unknown types become UNKNOWN.
 * Malformed or empty input surfaces as a SearchParseException.
 */
package uk.co.quarator.searchsuggest.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class JsonResultsParser implements ResponseTransformer {

    @Override
    public SearchResults transform(byte[] data) throws SearchParseException {
        return parse(data);
    }

    public SearchResults parse(byte[] data) throws SearchParseException {
        try {
            // Decodes the bytes as UTF-8 before Gson reads them.
            String rawJson = IOUtils.toString(data, "UTF-8");

            Gson gson = new GsonBuilder().create();
            // Gson returns null for empty input, which is reported as a parse failure.
            RawSearchResults rawResults = gson.fromJson(rawJson, RawSearchResults.class);
            if (rawResults == null) {
                throw new JsonSyntaxException("Empty search response");
            }

            return new SearchResults(convert(rawResults));

        } catch (JsonSyntaxException | IOException e) {
            // Both syntax and decoding failures reach callers as the single checked
            // SearchParseException.
            throw new SearchParseException(e);
        }
    }

    private List<SearchResult> convert(RawSearchResults rawResults) {
        List<SearchResult> results = new ArrayList<SearchResult>();

        List<RawSearchResults.RawSearchResult> rawItems = rawResults.results;
        // A response without a results array gives an empty list rather than an error.
        if (rawItems != null) {
            for (RawSearchResults.RawSearchResult rawResult : rawItems) {

                String uri = rawResult.uri;

                // Items with a missing or unsupported uri are dropped silently, so the result
                // count can be smaller than the raw count.
                if (isSupportedUri(uri)) {
                    String sectionId = sectionIdOf(rawResult);

                    String title = orEmpty(rawResult.title);
                    String subtitle = orEmpty(rawResult.subtitle);
                    String synopsis = orEmpty(rawResult.synopsis);

                    // Group and image URIs are optional. An unsupported or null value becomes an
                    // empty string instead of dropping the item.
                    results.add(new SearchResult(
                            pidOf(uri),
                            pidOf(rawResult.group_uri),
                            pidOf(rawResult.image_uri),
                            sectionId,
                            title,
                            subtitle,
                            synopsis,
                            toType(rawResult.type)));
                }
            }
        }
        return results;
    }

    private String sectionIdOf(RawSearchResults.RawSearchResult rawResult) {
        if (rawResult.section != null) {
            return orEmpty(rawResult.section.id);
        } else {
            return "";
        }
    }

    private SearchResult.ResultType toType(String type) {

        if (type == null) {
            return SearchResult.ResultType.UNKNOWN;
        } else {
            // Case-insensitive, so "Episode" and "EPISODE" both map to EPISODE.
            switch (type.toLowerCase()) {
                case "series":
                    return SearchResult.ResultType.SERIES;
                case "brand":
                    return SearchResult.ResultType.BRAND;
                case "episode":
                    return SearchResult.ResultType.EPISODE;
                default:
                    return SearchResult.ResultType.UNKNOWN;
            }
        }
    }

    private String pidOf(String uri) {
        if (isSupportedUri(uri)) {
            // Keeps the text after the last colon. For example, "urn:bbc:programmes:x1" becomes
            // "x1".
            return uri.substring(uri.lastIndexOf(":") + 1, uri.length());
        } else {
            return "";
        }
    }

    private boolean isSupportedUri(String uri) {
        // The prefix match is case-sensitive.
        return uri != null && (uri.startsWith("urn:bbc:programmes:") || uri.startsWith("urn:bbc:imagepid:"));
    }

    private String orEmpty(String s) {
        return s != null ? s : "";
    }
}
