/*
 * Holds the URI of a failed fetch and the exception behind it, with no accessors.
 */
package uk.co.quarator.download;

import java.net.URI;

@SuppressWarnings("unused")
public class FetchError {
    private final URI url;
    private final Exception cause;

    public FetchError(URI url, Exception cause) {
        this.url = url;
        this.cause = cause;
    }
}
