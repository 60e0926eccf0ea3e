/*
 * Drives the app's SignInActivity in Robolectric by doing, with OkHttp, the fetching its web view
 * would do. signInPage picks up the intent the app last started, builds the activity from it and
 * waits until the web view has been handed a URL. browse walks that URL and its redirects by hand,
 * storing cookies in the shared CookieManager and asking the page's web view client about each
 * redirect. signIn chains the two, then waits until the page is finishing and a user id resolves.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the sign-in, My radio and settings jobs: the sign-in page as a device's web
 * view shows it (loaded from the stand-in identity service, its cookies kept by the web view's
 * cookie manager, each redirect offered to the page's web view client), which Robolectric's web
 * view doesn't load.
 */
public final class AccountHost {

    private AccountHost() {
    }

    /**
     * The sign-in page that the app has just asked for: starts it from the intent the app sent,
     * as the device does, and returns it once its web view has a page to load.
     */
    public static SignInActivity signInPage(Activity from) throws Exception {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        // The message prints the intent, or "null", so a failure shows what the app started
        // instead.
        assertTrue(String.valueOf(intent), intent != null && SignInActivity.class.getName().equals(intent.getComponent().getClassName()));
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // Idles until Robolectric's shadow records a URL handed to the web view, because browse
        // starts from that URL and ends at once on null.
        AppHost.idleUntil(() -> shadowOf(webView(page)).getLastLoadedUrl() != null);
        return page;
    }

    /** Signs in on the page, as a user would: the stand-in signs in at once. */
    public static void signIn(Activity from) throws Exception {
        SignInActivity page = signInPage(from);
        browse(webView(page));
        // Requires both conditions: the page finishing and UserIdLookup reporting an available id
        // for the calling activity.
        AppHost.idleUntil(() -> page.isFinishing() && UserIdLookup.resolveUserId(from).isAvailable());
        AppHost.settle(300);
    }

    /** The web view of a sign-in page. */
    public static WebView webView(SignInActivity page) {
        // The view under authorization_client_view may be the web view itself or a group that
        // holds it, so the tree is searched.
        return find(page.findViewById(R.id.authorization_client_view), WebView.class);
    }

    /**
     * What a device's web view does with the page it was told to load: fetches it, keeps the
     * cookies it sets, and offers each redirect to the web view client, following those the
     * client leaves to it.
     */
    public static void browse(WebView web) throws Exception {
        // OkHttp is told not to follow redirects, so each Location can be offered to the web view
        // client first.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        // The process-wide CookieManager instance, the same one the app's web view reads, so
        // cookies kept here are visible to the app.
        CookieManager cookies = CookieManager.getInstance();
        String url = shadowOf(web).getLastLoadedUrl();
        while (url != null) {
            Request.Builder request = new Request.Builder().url(url);
            // getCookie gives null when no cookie matches the URL; the header is sent only when
            // there is a value.
            if (cookies.getCookie(url) != null) {
                request.header("Cookie", cookies.getCookie(url));
            }
            String next = null;
            try (Response response = client.newCall(request.build()).execute()) {
                // Each Set-Cookie is stored against the URL that set it, before the redirect is
                // followed, so later requests to that host carry it.
                for (String cookie : response.headers("Set-Cookie")) {
                    cookies.setCookie(url, cookie);
                }
                if (response.isRedirect()) {
                    // Location may be relative, so it is resolved against the current URL.
                    next = HttpUrl.get(url).resolve(response.header("Location")).toString();
                }
            }
            // The walk ends when there is no redirect, or when shouldOverrideUrlLoading returns
            // true and the client takes that URL itself. The response is already closed by then.
            url = next != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next) ? next : null;
        }
    }

    /**
     * Depth-first search: returns the view if it is of the type, otherwise the first match among
     * the children in order, or null. For a view that is not a ViewGroup the loop condition fails
     * at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
