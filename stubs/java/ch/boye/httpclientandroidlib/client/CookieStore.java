/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.client;

import java.util.List;

public interface CookieStore {
    /**
     * Returns the 4.5 library's Cookie type, not the package's own.
     */
    List<org.apache.http.cookie.Cookie> getCookies();

    void clear();

    org.apache.http.client.CookieStore unwrap();
}
