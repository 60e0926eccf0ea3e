package uk.co.quarator.iDAuth.android.nav;

/**
 * Lets a WebView client take a URL before the WebView loads it.
 */
public interface UrlHandler {
    /**
     * Handle a url.
     *
     * @return True if the url was handled, false if it was not.
     */
    boolean handleUrl(String url);
}
