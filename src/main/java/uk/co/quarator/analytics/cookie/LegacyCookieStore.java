/*
 * WebViewCookies for Android versions before Lollipop, where changes made through CookieManager
 * are persisted by calling CookieSyncManager.sync. Both deleteCookie and setCookie sync after
 * writing, while getCookie reads straight from the manager.
 */
package uk.co.quarator.analytics.cookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.quarator.analytics.interfaces.WebViewCookies;

final class LegacyCookieStore implements WebViewCookies {
    private final CookieManager cookieManager;
    private final CookieSyncManager syncManager;

    LegacyCookieStore(CookieManager cookieManager, CookieSyncManager syncManager) {
        this.cookieManager = cookieManager;
        this.syncManager = syncManager;
    }

    @SuppressWarnings("deprecation")
    public void sync() {
        syncManager.sync();
    }

    @Override
    public void deleteCookie(String url, String name) {
        // Deletion is an overwrite with a near-immediate expiry done by CookieDeleter; the sync
        // afterwards persists that overwrite.
        new CookieDeleter(url, name, cookieManager).expire();
        sync();
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String name, String value) {
        Date expiryDate = new Date();
        // The expiry is now plus the fixed offset of 1471228928 milliseconds, written below as a
        // GMT timestamp with English names.
        long futureDate = expiryDate.getTime() + 1471228928;
        expiryDate.setTime(futureDate);

        SimpleDateFormat timestampSDF = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        timestampSDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The cookie string takes the form name=value; Path=/; Expires=timestamp; so the value
        // applies to every path on the url's host.
        cookieManager.setCookie(url,
                name + "=" + value + "; "
                        + "Path=/; "
                        + "Expires="
                        + timestampSDF.format(expiryDate)
                        + ";"
        );

        sync();
    }
}
