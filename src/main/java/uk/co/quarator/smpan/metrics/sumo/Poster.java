/*
 * Hands a string payload to a URL for delivery.
 */
package uk.co.quarator.smpan.metrics.sumo;

public interface Poster {

    void post(String s, String url);

}
