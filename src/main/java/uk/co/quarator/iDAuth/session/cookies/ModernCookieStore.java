/*
 * CookieJar2 for Lollipop and later, working over CookieManager. flush calls CookieManager.flush.
 * Only expireCookie flushes by itself; setCookie and clearAll leave flushing to the caller.
 */
package uk.co.quarator.iDAuth.session.cookies;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;

import uk.co.quarator.iDAuth.session2.CookieJar2;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ModernCookieStore implements CookieJar2 {

    private final CookieManager cookieManager;

    ModernCookieStore(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }

    @Override
    public void clearAll() {
        // The null callback means removal is not awaited and no completion notice is given.
        cookieManager.removeAllCookies(null);
    }

    @Override
    public void expireCookie(String url, String name, String domain) {
        new CookieExpirer(url, name, cookieManager, domain).expire();
        flush();
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

}
