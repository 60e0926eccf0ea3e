/*
 * Expires one cookie by writing an empty value under its name with an Expires time just ahead of
 * now. The name and domain are given in the constructor.
 */
package uk.co.quarator.iDAuth.session.cookies;

import android.webkit.CookieManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CookieExpirer {
    private String url;
    private String name;
    private CookieManager cookieManager;
    private String domain;

    public CookieExpirer(String url, String name, CookieManager cookieManager, String domain) {
        this.url = url;
        this.name = name;
        this.cookieManager = cookieManager;
        this.domain = domain;
    }

    public void expire() {
        Date expireDate = new Date();
        // Moves the expiry 100 ms past now, so the cookie lapses almost at once.
        expireDate.setTime(expireDate.getTime() + 100);

        // Locale.US keeps day and month names in English, as cookie dates need, and the zone is
        // fixed to GMT.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The name, domain and path must match the stored cookie for this to replace it, e.g.
        // "id=; Domain=.quarator.co.uk; Path=/; Expires=...;".
        String expireHeader =
                name
                        + "=; Domain="
                        + domain
                        + "; Path=/; Expires="
                        + dateFormat.format(expireDate)
                        + ";";

        // The header is set against the given URL, which scopes where CookieManager applies it.
        cookieManager.setCookie(url, expireHeader);
    }
}
