/*
 * Pairs an int code with a URI as an immutable value, each read through its own getter.
 */
package uk.co.quarator.download;

import java.net.URI;

public class Endpoint {
    private final int code;
    private final URI uri;

    public Endpoint(int code, URI uri) {
        this.code = code;
        this.uri = uri;
    }

    public int getCode() {
        return code;
    }

    public URI getUri() {
        return uri;
    }
}
