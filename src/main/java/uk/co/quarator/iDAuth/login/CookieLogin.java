/*
 * Runs a cookie-based login by loading the callback URL in an authorization view and then reading
 * the session cookies. The view gets this object as its callback. When onMessage arrives, the
 * cookies held by the scraper decide whether the stored listener sees success or an error.
 */
package uk.co.quarator.iDAuth.login;

import java.util.Map;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.android.AuthorizationView;
import uk.co.quarator.iDAuth.callbacks.AuthCallback;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;
import uk.co.quarator.iDAuth.session2.CookieScraper;

public class CookieLogin implements AuthCallback, Authenticator {

    private final CookieScraper session;
    /**
     * Set on each authenticate call, so the most recent caller's listener receives the result of
     * any later onMessage.
     */
    private ResultListener listener;

    public CookieLogin(CookieScraper cookieScraper) {
        session = cookieScraper;
    }

    @Override
    public void authenticate(AuthorizationView authorizationView, AuthDetails authDetails, ErrorCallback errorCallback, final ResultListener listener) {
        // Must be stored before load starts, because onMessage reads it and would throw if it were
        // still null.
        this.listener = listener;

        authorizationView.load(authDetails.getCallbackUrl(), authDetails.getOrigin(), this, errorCallback);
    }

    @Override
    public void onMessage(String url) {
        Map<String, String> cookies = session.getCookies();
        // A null map and an empty map both count as failure.
        if (cookies != null && cookies.size() > 0) {
            listener.onSuccess(cookies);
        } else {
            listener.onError(new Exception("NO COOKIES"));
        }
    }
}
