/*
 * Collects settings and turns a supplied or fresh OkHttpClient into a RequestExecutor. The
 * constructor sets defaults: a 30 second timeout, single-thread response and callback dispatchers,
 * the app cache directory and WebView-backed cookies. It also records the given client's own cache
 * directory, so build() can refuse to reuse it. build() copies the client's configuration,
 * attaches a disk cache and a cookie adapter, and passes the rest to the executor.
 */
package uk.co.quarator.http.client.okhttp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import uk.co.quarator.http.Requester;
import uk.co.quarator.http.client.ClientBuilder;
import uk.co.quarator.http.client.CookieStore2;
import uk.co.quarator.http.executor.Dispatcher;
import uk.co.quarator.http.executor.SingleThreadDispatcher;
import uk.co.quarator.http.request.RequestInterceptor;
import uk.co.quarator.http.useragent.UserAgent;

public class OkHttpClientBuilder implements ClientBuilder {
    private final OkHttpClient.Builder builder;
    private UserAgent clientInfo;
    private CookieStore2 cookieStore;
    private List<RequestInterceptor> filters = new ArrayList<>();
    private long timeoutMillis;
    private Dispatcher responseExecutor;
    private Dispatcher callbackExecutor;
    private File cacheDir;
    private File clientCacheDirectory;
    private List<Integer> acceptedStatusCodes;

    public OkHttpClientBuilder(Context context, OkHttpClient client) {
        // newBuilder starts from the given client's configuration without changing that client.
        this.builder = client.newBuilder();
        this.clientInfo = new UserAgent("HTTPClient", "3.4.0").append(UserAgent.DEFAULT);
        this.timeoutMillis = 30000;
        this.responseExecutor = SingleThreadDispatcher.create();
        this.callbackExecutor = SingleThreadDispatcher.create();
        this.cacheDir = context.getCacheDir();
        this.cookieStore = new WebViewCookieStore(context);
        if (client.cache() != null) {
            this.clientCacheDirectory = client.cache().directory();
        }
    }

    public OkHttpClientBuilder(Context context) {
        this(context, new OkHttpClient());
    }

    @Override
    public ClientBuilder setClientInfo(UserAgent userAgent) {
        // The supplied agent comes first, followed by this library's product token and then the
        // default agent string.
        this.clientInfo = new UserAgent(userAgent)
                .appendProduct("HTTPClient", "3.4.0")
                .append(UserAgent.DEFAULT);
        return this;
    }

    @Override
    public ClientBuilder setTimeout(long timeout, TimeUnit unit) {
        // Stored in milliseconds; for example, 2 with SECONDS becomes 2000.
        this.timeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public ClientBuilder setCallbackExecutor(Dispatcher callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        return this;
    }

    @Override
    public Requester build() {
        // Two Cache instances over one directory would clash, so a match with the client's own
        // cache directory is rejected; clientCacheDirectory is null when that client had no cache.
        if (cacheDir.equals(clientCacheDirectory)) {
            throw new RuntimeException(String.format("Cache directory conflicts with the supplied client.  " +
                    "Please supply an alternative (current directory: %s)", cacheDir.getPath()));
        }
        // Zero disables OkHttp's own timeouts; RequestExecutor enforces the per-request limit
        // instead by waiting on the call's future.
        return new RequestExecutor(builder
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .cache(new Cache(cacheDir, Integer.MAX_VALUE))
                .cookieJar(new CookieJarAdapter(cookieStore))
                .build(), clientInfo, filters, responseExecutor, callbackExecutor, timeoutMillis, acceptedStatusCodes);
    }
}
