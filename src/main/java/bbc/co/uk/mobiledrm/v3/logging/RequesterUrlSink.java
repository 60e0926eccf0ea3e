package bbc.co.uk.mobiledrm.v3.logging;

import uk.co.quarator.http.a_2;
import uk.co.quarator.http.b_2;
import uk.co.quarator.http.c_2;

/**
 * Fires a request for each URL and ignores both success and error responses.
 */
public class RequesterUrlSink implements UrlSink {
    private a_2 requester;

    public RequesterUrlSink(a_2 requester) {
        this.requester = requester;
    }

    @Override
    public void send(String url) {
        // Builds a request with default settings from the URL alone.
        uk.co.quarator.f.c.a req = uk.co.quarator.f.c.b.a(url).a();

        requester.a(req, new a_2.b() {
            @Override
            public void success(c_2 resp) {
            }
        }, new a_2.a() {
            @Override
            public void error(b_2 err) {
            }
        });
    }
}
