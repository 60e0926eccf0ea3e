/*
 * Picks the WebViewCookies implementation for the running Android version. From Lollipop up it
 * wraps the CookieManager alone; below that it also needs a CookieSyncManager, which it creates on
 * demand.
 */
package uk.co.quarator.analytics.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import uk.co.quarator.analytics.interfaces.WebViewCookies;

/**
 * This should branch based on OS version
 */
public final class CookieStoreFactory {

    public static WebViewCookies create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ModernCookieStore(CookieManager.getInstance());
        } else {
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // been called with a Context, so the catch creates the instance and builds the store
            // again.
            try {
                return new LegacyCookieStore(
                        CookieManager.getInstance(),
                        CookieSyncManager.getInstance()
                );
            } catch (IllegalStateException e) {
                CookieSyncManager.createInstance(context);
                return new LegacyCookieStore(
                        CookieManager.getInstance(),
                        CookieSyncManager.getInstance()
                );
            }
        }
    }
}
