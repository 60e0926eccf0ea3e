/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.message.BasicHeader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** A response of the wrapped client seen through the stand-in's types. */
final class ResponseAdapter implements CloseableHttpResponse {
    private final org.apache.http.HttpResponse response;

    ResponseAdapter(org.apache.http.HttpResponse response) {
        this.response = response;
    }

    @Override
    public StatusLine getStatusLine() {
        final org.apache.http.StatusLine line = response.getStatusLine();
        return new StatusLine() {
            @Override
            public int getStatusCode() {
                return line.getStatusCode();
            }

            @Override
            public String getReasonPhrase() {
                return line.getReasonPhrase();
            }

            @Override
            public String toString() {
                return line.toString();
            }
        };
    }

    @Override
    public Header[] getAllHeaders() {
        return BasicHeader.of(response.getAllHeaders());
    }

    @Override
    public Header getFirstHeader(String name) {
        return BasicHeader.of(response.getFirstHeader(name));
    }

    @Override
    public HttpEntity getEntity() {
        final org.apache.http.HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        return new HttpEntity() {
            @Override
            public long getContentLength() {
                return entity.getContentLength();
            }

            @Override
            public InputStream getContent() throws IOException {
                return entity.getContent();
            }
        };
    }

    @Override
    public void close() throws IOException {
        // Unlike the library's CloseableHttpResponse, close does nothing here when the wrapped
        // response is not Closeable.
        if (response instanceof Closeable) {
            ((Closeable) response).close();
        }
    }
}
