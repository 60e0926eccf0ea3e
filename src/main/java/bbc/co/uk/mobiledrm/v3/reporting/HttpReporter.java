/*
 * Delivers report URLs without waiting for an answer: each call to send builds a plain request for
 * the URL and hands it to the Requester with callbacks that do nothing.
 */
package bbc.co.uk.mobiledrm.v3.reporting;

import bbc.co.uk.mobiledrm.v3.logging.UrlSink;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

/**
 * Fires a request for each URL and ignores both success and error responses.
 */
public class HttpReporter implements UrlSink {
    private Requester requester;

    public HttpReporter(Requester requester) {
        this.requester = requester;
    }

    @Override
    public void send(String url) {
        // Builds a request with default settings from the URL alone.
        Request2 req = RequestBuilder.forUrl(url).build();

        // Neither callback passes anything on, so the caller never learns whether delivery worked.
        requester.request(req, new Requester.SuccessListener() {
            @Override
            public void success(Response2 resp) {
            }
        }, new Requester.ErrorListener() {
            @Override
            public void error(NetworkError err) {
            }
        });
    }
}
