/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.client;

public class DefaultHttpRequestRetryHandler {
    private final org.apache.http.impl.client.DefaultHttpRequestRetryHandler handler;

    public DefaultHttpRequestRetryHandler(int retryCount, boolean requestSentRetryEnabled) {
        handler = new org.apache.http.impl.client.DefaultHttpRequestRetryHandler(retryCount, requestSentRetryEnabled);
    }

    org.apache.http.client.HttpRequestRetryHandler unwrap() {
        return handler;
    }
}
