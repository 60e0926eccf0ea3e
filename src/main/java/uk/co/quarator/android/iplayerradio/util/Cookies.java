/*
 * Reads the cookie string the platform CookieManager holds for a domain and passes it to
 * CookieParser, returning the parsed name-to-value map; the class has no instances.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.webkit.CookieManager;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.playlister.CookieParser;

public class Cookies {
    private Cookies() {
    }

    public static Map<String, String> getCookies(String cookieDomain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String domainCookiesString = cookieManager.getCookie(cookieDomain);
        return CookieParser.parse(domainCookiesString);
    }
}
