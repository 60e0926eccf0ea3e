/*
 * A pluggable fetch step: the implementation makes the call described by the TransportRequest and
 * reports the outcome through the TransportCallback.
 */
package uk.co.quarator.mediaselector;

/**
 * Fetches a media selection document for the client, through whatever network stack the app has.
 */
public interface MediaSelectorTransport {
    void fetch(TransportRequest request, TransportCallback callback);
}
