/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.auth;

/**
 * Implements no Credentials interface and has no getters, unlike the library class.
 */
public class UsernamePasswordCredentials {
    private final org.apache.http.auth.UsernamePasswordCredentials credentials;

    public UsernamePasswordCredentials(String userName, String password) {
        credentials = new org.apache.http.auth.UsernamePasswordCredentials(userName, password);
    }

    public org.apache.http.auth.Credentials unwrap() {
        return credentials;
    }
}
