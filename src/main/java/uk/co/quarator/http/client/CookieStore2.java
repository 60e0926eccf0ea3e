package uk.co.quarator.http.client;

/**
 * A Cookie store which uses a String representation of a cookie, rather than individual elements
 */
public interface CookieStore2 {
    /**
     * Returns the stored cookie string for the url, or null when none is held.
     */
    String getCookie(String url);

    void setCookie(String url, String cookie);
}
