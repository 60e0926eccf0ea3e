/*
 * Chooses a cookie store by SDK level. Lollipop and later get ModernCookieStore; older versions
 * get LegacyCookieStore, which needs a CookieSyncManager.
 */
package uk.co.quarator.iDAuth.session.cookies;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import uk.co.quarator.iDAuth.session2.CookieJar2;

public final class StorageFactory {

    public static CookieJar2 create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            return new ModernCookieStore(cookieManager);
        } else {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // CookieSyncManager.getInstance throws IllegalStateException until createInstance
                // has been called for the process.
                CookieSyncManager syncManager = CookieSyncManager.getInstance();
                return new LegacyCookieStore(cookieManager, syncManager);
            } catch (IllegalStateException exception) {
                // Creates the sync manager from the context, then fetches both managers again.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                CookieSyncManager syncManager = CookieSyncManager.getInstance();
                return new LegacyCookieStore(cookieManager, syncManager);
            }
        }
    }

}
