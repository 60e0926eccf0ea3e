/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.params;

public final class HttpConnectionParams {
    static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    static final String SO_TIMEOUT = "http.socket.timeout";

    private HttpConnectionParams() {
    }

    public static void setConnectionTimeout(HttpParams params, int timeout) {
        params.setParameter(CONNECTION_TIMEOUT, timeout);
    }

    public static int getConnectionTimeout(HttpParams params) {
        Object timeout = params.getParameter(CONNECTION_TIMEOUT);
        return timeout == null ? 0 : (Integer) timeout;
    }

    public static void setSoTimeout(HttpParams params, int timeout) {
        params.setParameter(SO_TIMEOUT, timeout);
    }

    public static int getSoTimeout(HttpParams params) {
        Object timeout = params.getParameter(SO_TIMEOUT);
        return timeout == null ? 0 : (Integer) timeout;
    }
}
