/*
 * Stores cookies in the Android WebView CookieManager, so HTTP requests and WebViews in the app
 * share one cookie jar.
 */
package uk.co.quarator.http.client.okhttp;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import uk.co.quarator.http.client.CookieStore2;

class WebViewCookieStore implements CookieStore2 {
    public WebViewCookieStore(Context context) {
        // Before Lollipop, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
    }

    @Override
    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
