/*
 * Interface only. Implementations wrap the WebView cookie store for reading, writing and deleting
 * single named cookies per URL.
 */
package uk.co.quarator.analytics.interfaces;

/**
 * The WebView cookie jar, as the analytics code reads and writes it.
 */
public interface WebViewCookies {

    /**
     * Expires the named cookie of the URL.
     */
    void deleteCookie(String url, String name);

    /**
     * @return the cookies of the URL as "name=value; name2=value2", or null when there are none
     */
    String getCookie(String url);

    void setCookie(String url, String name, String value);
}
