/*
 * Routes the auth WebView's navigation and failures. URLs that start with the redirect prefix go
 * to the AuthCallback. Any other URL is offered to the UrlHandler and then to the default
 * WebViewClient. SSL errors and page load errors become AuthExceptions passed to the
 * ErrorCallback.
 */
package uk.co.quarator.iDAuth.android.nav;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.quarator.iDAuth.AuthException;
import uk.co.quarator.iDAuth.callbacks.AuthCallback;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;

public class AuthWebViewClient extends WebViewClient {

    private final AuthCallback urlCallback;
    private final ErrorCallback errorCallback;
    private final String redirectPrefix;

    private UrlHandler urlHandler;

    public AuthWebViewClient(String redirectPrefix, AuthCallback urlCallback, ErrorCallback errorCallback, UrlHandler urlHandler) {
        this.redirectPrefix = redirectPrefix;
        this.urlCallback = urlCallback;
        this.errorCallback = errorCallback;
        this.urlHandler = urlHandler;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // The SslError's toString text becomes the exception message, so the caller gets no
        // structured error fields.
        errorCallback.onError(new AuthException(error.toString()));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        errorCallback.onError(new AuthException(description));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean loadInWebView = false;

        // Returning true means the WebView does not load the URL, so a redirect URL is consumed by
        // the callback and never shown.
        if (url.startsWith(redirectPrefix)) {
            urlCallback.onMessage(url);
            loadInWebView = true;
        } else if (urlHandler.handleUrl(url) || super.shouldOverrideUrlLoading(view, url)) {
            loadInWebView = true;
        }

        return loadInWebView;
    }

}
