/*
 * Installs a cookie jar as the process-wide default CookieHandler while it is in use and restores
 * the earlier handler afterwards. Acquire and release keep a count, so nested users share one
 * installation.
 */
package uk.co.quarator.iDAuth.session;

import java.net.CookieHandler;

import uk.co.quarator.iDAuth.session2.CookieJar2;
import uk.co.quarator.iDAuth.session2.CookieJarAdapter;

public class CookieSession implements SessionController {

    private int refCount;
    private CookieJar2 cookieJar;
    /**
     * Captured at construction, not at first acquire, so a handler set in between is not restored.
     */
    private CookieHandler previousHandler;

    public CookieSession(CookieJar2 cookieJar) {
        this.cookieJar = cookieJar;
        this.previousHandler = CookieHandler.getDefault();
        this.refCount = 0;
    }

    // The cookie jar stays the default handler while at least one session is acquired.
    @Override
    public void acquire() {
        if (this.refCount == 0) {
            CookieHandler.setDefault(new CookieJarAdapter(this.cookieJar));
        }

        this.refCount++;
    }

    @Override
    public void release() {
        // Clamped at zero, so an extra release keeps the count valid but sets the saved handler as
        // default again. For example, acquire twice then release once leaves the count at 1 and
        // the jar installed.
        this.refCount = Math.max(0, this.refCount - 1);
        if (this.refCount == 0) {
            CookieHandler.setDefault(this.previousHandler);
        }
    }
}
