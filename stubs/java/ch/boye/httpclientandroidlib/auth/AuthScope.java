/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.auth;

public class AuthScope {
    public static final String ANY_HOST = org.apache.http.auth.AuthScope.ANY_HOST;
    public static final int ANY_PORT = org.apache.http.auth.AuthScope.ANY_PORT;

    final org.apache.http.auth.AuthScope scope;

    public AuthScope(String host, int port) {
        scope = new org.apache.http.auth.AuthScope(host, port);
    }

    /**
     * unwrap is not a library method; it exposes the wrapped 4.5 scope.
     */
    public org.apache.http.auth.AuthScope unwrap() {
        return scope;
    }
}
