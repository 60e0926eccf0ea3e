/*
 * Lets a java.net.CookieManager consumer read and write cookies through a CookieJar2. Response
 * Set-Cookie headers are written into the store for the request URI. Requests get one Cookie
 * header built from the store's cookie string for that URI.
 */
package uk.co.quarator.iDAuth.session2;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieJarAdapter extends CookieManager {

    private CookieJar2 cookieStore;

    public CookieJarAdapter(CookieJar2 cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        // A null URI or header map is ignored here, whereas get throws for the same input.
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();

        for (String headerKey : responseHeaders.keySet()) {
            // Header names match regardless of case. Only Set-Cookie and Set-Cookie2 are stored,
            // and null keys are skipped.
            if (headerKey ==  null || !(headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                continue;
            }
            for (String headerValue : responseHeaders.get(headerKey)) {
                // Each header value is stored separately, under the full request URI.
                cookieStore.setCookie(url, headerValue);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
    {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> cookieMap = new HashMap<>();
        // With no stored cookie the map is empty. The request headers are only checked for null
        // and are otherwise unused.
        String cookie = cookieStore.getCookie(url);

        if (cookie != null) {
            cookieMap.put("Cookie", Arrays.asList(cookie));
        }
        return cookieMap;
    }

    @Override
    public CookieStore getCookieStore() {
        // The adapter holds no java.net CookieStore, so any caller that asks for one gets an
        // exception.
        throw new UnsupportedOperationException();
    }

}
