/*
 * Three callbacks cover a fetch's outcome: the response body, an HTTP status code, or a failure
 * message.
 */
package uk.co.quarator.mediaselector;

/**
 * Outcome of one fetch: the document, or a failure. A failure with an HTTP status reports the
 * status first, then the failure message.
 */
public interface TransportCallback {
    void onResponse(String body);

    void onStatusCode(int statusCode);

    void onFailure(String message);
}
