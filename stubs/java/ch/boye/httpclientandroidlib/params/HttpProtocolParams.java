/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.params;

public final class HttpProtocolParams {
    static final String USER_AGENT = "http.useragent";

    private HttpProtocolParams() {
    }

    public static void setUserAgent(HttpParams params, String userAgent) {
        params.setParameter(USER_AGENT, userAgent);
    }

    public static String getUserAgent(HttpParams params) {
        return (String) params.getParameter(USER_AGENT);
    }
}
