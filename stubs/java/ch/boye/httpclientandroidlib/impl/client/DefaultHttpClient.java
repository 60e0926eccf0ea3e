/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.CookieStore;
import ch.boye.httpclientandroidlib.client.CredentialsProvider;
import ch.boye.httpclientandroidlib.client.RedirectHandler;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import org.apache.http.HttpRequest;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Keeps the settings the SDK gives it and builds a client of the wrapped library on the shared
 * connection manager for each execution, so a setting changed between two requests applies to the next.
 */
public class DefaultHttpClient {
    private final ClientConnectionManager connectionManager;
    private final HttpParams params;
    private DefaultHttpRequestRetryHandler retryHandler;
    private RedirectHandler redirectHandler;
    private CookieStore cookieStore;
    private CredentialsProvider credentialsProvider;

    public DefaultHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        this.connectionManager = connectionManager;
        this.params = params;
    }

    public ClientConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public synchronized void setHttpRequestRetryHandler(DefaultHttpRequestRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    public synchronized void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public synchronized void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public synchronized void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public CloseableHttpResponse execute(HttpRequestBase request) throws IOException {
        try {
            return new ResponseAdapter(build().execute(request.unwrap()));
        } catch (org.apache.http.client.ClientProtocolException e) {
            throw new ClientProtocolException(e);
        }
    }

    /**
     * A new client of the wrapped library is built over the shared pool for every execute. Only
     * the two timeouts and the user agent are read from the params, while the library's
     * DefaultHttpClient keeps one client and honours every HttpParams entry.
     */
    private synchronized org.apache.http.impl.client.CloseableHttpClient build() {
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(connectionManager.unwrap())
                .setConnectionManagerShared(true)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
                        .setSocketTimeout(HttpConnectionParams.getSoTimeout(params))
                        .build());
        String userAgent = HttpProtocolParams.getUserAgent(params);
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        if (retryHandler != null) {
            builder.setRetryHandler(retryHandler.unwrap());
        }
        if (cookieStore != null) {
            builder.setDefaultCookieStore(cookieStore.unwrap());
        }
        if (credentialsProvider != null) {
            builder.setDefaultCredentialsProvider(credentialsProvider.unwrap());
        }
        final RedirectHandler redirects = redirectHandler;
        if (redirects != null) {
            builder.setRedirectStrategy(new RedirectStrategy() {
                @Override
                public boolean isRedirected(HttpRequest request, org.apache.http.HttpResponse response, final HttpContext context) {
                    return redirects.isRedirectRequested(new ResponseAdapter(response), context::getAttribute);
                }

                @Override
                public HttpUriRequest getRedirect(HttpRequest request, org.apache.http.HttpResponse response, HttpContext context) {
                    // Every redirect is followed as a GET, even one answering a HEAD, whereas the
                    // library's adaptor for a RedirectHandler re-sends HEAD as HEAD.
                    return new HttpGet(redirects.getLocationURI(new ResponseAdapter(response), context::getAttribute));
                }
            });
        }
        return builder.build();
    }
}
