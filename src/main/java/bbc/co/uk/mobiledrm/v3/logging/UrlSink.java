/*
 * Accepts one URL string per call for delivery by the implementation.
 */
package bbc.co.uk.mobiledrm.v3.logging;

public interface UrlSink {
    void send(String url);
}
