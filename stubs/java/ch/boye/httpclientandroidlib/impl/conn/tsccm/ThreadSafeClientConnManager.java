/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.conn.tsccm;

import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.concurrent.TimeUnit;

public class ThreadSafeClientConnManager implements ClientConnectionManager {
    private final PoolingHttpClientConnectionManager manager;

    public ThreadSafeClientConnManager(SchemeRegistry schemeRegistry, long connectionTimeToLive, TimeUnit timeUnit) {
        manager = new PoolingHttpClientConnectionManager(schemeRegistry.unwrap(), null, null, null,
                connectionTimeToLive, timeUnit);
    }

    public void setDefaultMaxPerRoute(int max) {
        manager.setDefaultMaxPerRoute(max);
    }

    public void setMaxTotal(int max) {
        manager.setMaxTotal(max);
    }

    @Override
    public void closeIdleConnections(long idleTime, TimeUnit timeUnit) {
        manager.closeIdleConnections(idleTime, timeUnit);
    }

    @Override
    public org.apache.http.conn.HttpClientConnectionManager unwrap() {
        return manager;
    }
}
