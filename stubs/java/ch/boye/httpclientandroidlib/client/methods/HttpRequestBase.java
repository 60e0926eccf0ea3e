/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.message.BasicHeader;

import java.net.URI;

/**
 * Wraps a 4.5 request rather than implementing HttpRequest as the library class does; unwrap
 * exposes it.
 */
public abstract class HttpRequestBase {
    private final org.apache.http.client.methods.HttpRequestBase request;

    protected HttpRequestBase(org.apache.http.client.methods.HttpRequestBase request) {
        this.request = request;
    }

    public void setURI(URI uri) {
        request.setURI(uri);
    }

    public URI getURI() {
        return request.getURI();
    }

    public void setHeader(String name, String value) {
        request.setHeader(name, value);
    }

    public Header getFirstHeader(String name) {
        return BasicHeader.of(request.getFirstHeader(name));
    }

    public void abort() {
        request.abort();
    }

    public org.apache.http.client.methods.HttpRequestBase unwrap() {
        return request;
    }
}
