/*
 * Reads and clears sign-in state kept as cookies in the WebView cookie store for one domain. Most
 * methods sync the cookie store first and then work through CookieManager. isLoggedIn also records
 * in Prefs that a sign-in was seen once, and hasEverLoggedIn reads that record back.
 */
package uk.co.quarator.android.iplayerradio.bbcid;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.playlister.CookieParser;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.util.Cookies;

/**
 * Deals with checking whether the user is logged in to BBCiD and signing out of BBCiD.
 */
public class BbcIdSignin {

    public static final String BBCID_IDENTITY = "IDENTITY";
    public static final String BBCID_IDENTITY_HTTPS = "IDENTITY-HTTPS";
    public static final int REQUEST_FAVOURITES_LOGIN_ATTEMPT = 50;
    private Context mContext;
    private String mCookieDomain;
    private final CookieSyncManager mCookieSyncManager;
    private Prefs mPrefs;

    public BbcIdSignin(Context context, final String cookieDomain) {
        this.mContext = context;
        this.mCookieDomain = cookieDomain;

        this.mPrefs = new Prefs(context);

        // CookieSyncManager needs createInstance before it is used; the returned instance serves
        // every later sync call.
        mCookieSyncManager = CookieSyncManager.createInstance(mContext);
    }


    public boolean isLoggedIn() {
        sync();

        CookieManager cookieManager = CookieManager.getInstance();

        String cookieString = cookieManager.getCookie(mCookieDomain);

        Map<String, String> cookiesMap = CookieParser.parse(cookieString);

        // Both cookies must be present: a parsed map with IDENTITY but no IDENTITY-HTTPS counts as
        // signed out.
        boolean isLoggedIn = (cookiesMap.containsKey(BBCID_IDENTITY) && cookiesMap.containsKey(BBCID_IDENTITY_HTTPS));

        // if logged in then update prefs
        if (isLoggedIn) {
            // The flag is only ever set to true here; signing out does not reset it, so
            // hasEverLoggedIn stays true afterwards.
            setHasLoggedIn();
        }

        return isLoggedIn;
    }

    private void sync() {
        mCookieSyncManager.sync();
    }

    private void setHasLoggedIn() {
        mPrefs.edit().setHasLoggedIntoBbcId(true).commit();
    }


    public void signOut() {

        clearCookies();

        Toast.makeText(mContext, R.string.bbc_id_signed_out, Toast.LENGTH_SHORT).show();
    }

    public void clearCookies() {
        sync();

        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie in the store, not only those for mCookieDomain.
        cookieManager.removeAllCookie();
    }

    public Map<String, String> getCookies() {
        sync();
        return Cookies.getCookies(mCookieDomain);
    }

    public boolean hasEverLoggedIn() {
        return mPrefs.getHasLoggedIntoBbcId();
    }

    public void setDebugCredentials(String identity, String identityHttps) {
        sync();
        CookieManager mgr = CookieManager.getInstance();
        // Writes the two cookies that isLoggedIn checks for, so it reports true afterwards if
        // parsing finds both names.
        mgr.setCookie(mCookieDomain, BBCID_IDENTITY + "=" + identity + ";");
        mgr.setCookie(mCookieDomain, BBCID_IDENTITY_HTTPS + "=" + identityHttps + ";");
    }
}
