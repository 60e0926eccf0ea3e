/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.CookieStore;

import java.io.Serializable;
import java.util.List;

public class BasicCookieStore implements CookieStore, Serializable {
    private static final long serialVersionUID = 1L;

    private final org.apache.http.impl.client.BasicCookieStore store = new org.apache.http.impl.client.BasicCookieStore();

    @Override
    public List<org.apache.http.cookie.Cookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public org.apache.http.client.CookieStore unwrap() {
        return store;
    }
}
