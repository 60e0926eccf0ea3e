/*
 * CookieJar2 for older platforms. It works over CookieManager and persists changes with
 * CookieSyncManager.sync. expireCookie and setCookie sync after writing; clearAll does not.
 */
package uk.co.quarator.iDAuth.session.cookies;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import uk.co.quarator.iDAuth.session2.CookieJar2;

final class LegacyCookieStore implements CookieJar2 {

    private final CookieManager cookieManager;
    private final CookieSyncManager syncManager;

    LegacyCookieStore(CookieManager cookieManager, CookieSyncManager syncManager) {
        this.cookieManager = cookieManager;
        this.syncManager = syncManager;
    }

    @Override
    public void flush() {
        // Writes the in-memory cookies to storage through CookieSyncManager.
        syncManager.sync();
    }

    @Override
    public void clearAll() {
        cookieManager.removeAllCookie();
    }

    @Override
    public void expireCookie(String url, String name, String domain) {
        new CookieExpirer(url, name, cookieManager, domain).expire();
        // Syncs right away so the expiry is persisted before the method returns.
        flush();
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
        flush();
    }

}
