package uk.co.quarator.http.client;

/**
 * A Cookie store which uses a String representation of a cookie, rather than individual elements
 */
public interface CookieStore2 {
    /**
     * Returns the stored cookie string for the url, or null when none is held.
     */
    String getCookie2(String url);

    void setCookie2(String url, String cookie);
}
