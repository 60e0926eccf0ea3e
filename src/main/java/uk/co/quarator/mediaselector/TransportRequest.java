/*
 * Carries the url and headers for one fetch to a MediaSelectorTransport; only this package can
 * create one, and both getters return the values exactly as they were passed in.
 */
package uk.co.quarator.mediaselector;

import java.util.Map;

/**
 * The HTTP GET the transport makes for a selection: its url and request headers.
 */
public final class TransportRequest {
    private final String url;
    private final Map<String, String> headers;

    TransportRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
