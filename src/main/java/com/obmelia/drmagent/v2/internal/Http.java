/*
 * Defines the request and response types that HttpExecutor.execute takes; the request is fixed at
 * creation, and the response is filled in as the exchange proceeds.
 */
package com.obmelia.drmagent.v2.internal;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A request the agent makes itself (manifests, playlists, headers) and its response.
 */
public final class Http {

    private Http() {
    }

    public static class HttpRequest {
        public final HttpRequestMethod method;
        public final URL url;
        /** First byte wanted; 0 asks for the whole resource. */
        public final long offset;

        public HttpRequest(HttpRequestMethod method, URL url, long offset) {
            this.method = method;
            this.url = url;
            this.offset = offset;
        }
    }

    public static class HttpResponse {
        /**
         * Status of the last response received; when execute throws for a status of 400 or more or
         * for too many redirects, it still holds that status.
         */
        public int code;
        /** Each URL a redirect led to, in order. */
        public final List<URL> redirectUrls = new ArrayList<URL>();
        /** The body; null for HEAD. */
        public byte[] body;
    }
}
