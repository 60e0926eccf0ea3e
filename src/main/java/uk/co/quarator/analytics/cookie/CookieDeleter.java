/*
 * Expires one cookie by writing it back through the given CookieManager with an empty value, a
 * root path and an Expires time 100 milliseconds ahead, so the cookie store drops it almost at
 * once.
 */
package uk.co.quarator.analytics.cookie;

import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Overwrites a cookie with an empty value that expires almost immediately
 */

public class CookieDeleter {

    private CookieManager cookieManager;
    private String url;
    private String name;

    public CookieDeleter(String url, String name, CookieManager cookieManager) {
        this.name = name;
        this.url = url;
        this.cookieManager = cookieManager;
    }

    public void expire() {
        Date expiryDate = new Date();
        // 1 * 100 is 100 milliseconds after now, and the Expires attribute below is formatted from
        // this moment.
        long futureDate = expiryDate.getTime() + (1 * 100);
        expiryDate.setTime(futureDate);

        // Locale.US and the GMT zone keep the weekday and month names in English and the zone
        // fixed, whatever the device settings are.
        SimpleDateFormat timestampSDF = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        timestampSDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        cookieManager.setCookie(url,
                name
                + "="
                + "; "
                + "Path=/"
                + "; "
                + "Expires="
                + timestampSDF.format(expiryDate)
                + ";");
    }
}
