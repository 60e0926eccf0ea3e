/*
 * WebViewCookies for Lollipop and later, writing through a single CookieManager. deleteCookie
 * relies on CookieDeleter's short-lived overwrite and then calls flush to push stored cookies to
 * disk.
 */
package uk.co.quarator.analytics.cookie;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.quarator.analytics.interfaces.WebViewCookies;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ModernCookieStore implements WebViewCookies {
    private final CookieManager cookieManager;

    ModernCookieStore(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    /**
     * CookieManager.flush exists only from API 21, which the TargetApi annotations declare;
     * CookieStoreFactory builds this class only at that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void flush() {
        cookieManager.flush();
    }

    @Override
    public void deleteCookie(String url, String name) {
        new CookieDeleter(url, name, cookieManager).expire();
        flush();
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String name, String value) {
        Date expiryDate = new Date();
        // Same expiry as LegacyCookieStore: now plus 1471228928 milliseconds, formatted in GMT
        // with English names as the Expires attribute.
        long futureDate = expiryDate.getTime() + 1471228928;
        expiryDate.setTime(futureDate);

        SimpleDateFormat timestampSDF = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        timestampSDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        cookieManager.setCookie(url,
                name + "=" + value + "; "
                        + "Path=/; "
                        + "Expires="
                        + timestampSDF.format(expiryDate)
                        + ";"
        );
    }
}
