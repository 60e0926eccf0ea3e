/*
 * Bridges OkHttp's cookie callbacks to a string-based CookieStore2. Cookies from a response are
 * written one at a time in their header text form. Cookies for a request are read back as one
 * string and split into individual cookies.
 */
package uk.co.quarator.http.client.okhttp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import uk.co.quarator.http.client.CookieStore2;

class CookieJarAdapter implements CookieJar {
    private CookieStore2 cookieStore;

    CookieJarAdapter(CookieStore2 cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        for (okhttp3.Cookie cookie : cookies) {
            cookieStore.setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        String cookieString = cookieStore.getCookie(url.toString());
        List<okhttp3.Cookie> cookies = new ArrayList<okhttp3.Cookie>();
        // A null or empty stored string yields an empty list, so the request goes out with no
        // cookies.
        if (cookieString != null && !cookieString.isEmpty()) {
            String[] parts = cookieString.split(";");

            for (String part : parts) {
                // Each "name=value" segment is parsed as its own cookie; a segment that fails to
                // parse is skipped.
                okhttp3.Cookie cookie = okhttp3.Cookie.parse(url, part);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
