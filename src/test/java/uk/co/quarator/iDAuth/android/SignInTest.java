/*
 * Drives a whole sign-in through an AuthManager made by DefaultAuthClientFactory. signIn starts an
 * activity. The test then builds an AuthorizationClientView from the started intent, checks the
 * sign-in URL it loads, and plants the cookies the sign-in service would leave. Finally it passes
 * the redirect URL to the view's WebViewClient, which reads those cookies. With all token cookies
 * the manager is signed in and the refresh token is persisted. With only an access token the view
 * cancels and an ErrorEvent is raised. A RED flagpole stops signIn before any activity is started.
 * The listener records auth events in a copy-on-write list, so waitFor can stream it while
 * listeners add to it.
 */
package uk.co.quarator.iDAuth.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.quarator.auth.FlagpoleSource;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthUser;
import uk.co.quarator.iDAuth.DefaultAuthSettings;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;
import uk.co.quarator.iDAuth.service.registry.MemoryKeyValueStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.token.RefreshToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.quarator.http.LocalServer.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {
    private static final String SIGN_IN = "https://id.test/signin";
    private static final String REDIRECT = "https://app.test/done";
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    /**
     * Returned by both fetchFlag and cachedFlag; it stays 0 unless a test sets it, and 1 makes
     * sign-in fail with a "flagpole is RED" error.
     */
    private int flag;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The cookie store is cleared so that no token cookie planted by an earlier test is read
        // here.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void signingInThroughTheWebViewKeepsTheTokensInTheEncryptedStore() throws Throwable {
        AuthManager manager = manager();
        manager.signIn();
        // signIn starts the activity class given to ActivityTarget; its intent is handed to the
        // view in the same way that activity would hand it over.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());

        String[] outcome = new String[1];
        WebView web = openSignInScreen(intent, outcome);
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL carries the client id, a fixed action and realm, the redirect URL-encoded as
        // ptrt, and the user origin from the settings.
        assertEquals(SIGN_IN + "?clientId=radio-app&action=signin&realm=NMARealm&ptrt="
                + URLEncoder.encode(REDIRECT, "UTF-8") + "&userOrigin=radio", page);

        // What the sign-in service leaves behind before it sends the page to the redirect URL.
        long expiry = System.currentTimeMillis() + 3600000;
        // ckns_id holds the unpadded URL-safe Base64 of this JSON. Its tkn-exp comes back from
        // getExpiresAt, and the user with ep set to true is checked below with isCoreUser.
        String user = "{\"ps\":\"local-7\",\"ep\":true,\"tkn-exp\":" + expiry + "}";
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(page, "ckns_id=" + Base64.getUrlEncoder().withoutPadding().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        cookies.setCookie(page, "ckns_atkn=AT1");
        cookies.setCookie(page, "ckns_idtkn=ID1");
        cookies.setCookie(page, "ckns_rtkn=RT1");
        // The value of ckpf_sylphid comes back from getComscoreId.
        cookies.setCookie(page, "ckpf_sylphid=CS1");
        // The client returns true for the redirect URL, which means the view handles it by reading
        // the cookies instead of loading the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?state=1"));

        // The outcome is set by the listener callbacks, which may run after
        // shouldOverrideUrlLoading returns, so the test waits for it.
        waitFor(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
        assertTrue(manager.isSignedIn());
        assertEquals("Bearer AT1", manager.getAuthHeaders().getHeaders().get("Authorization"));
        AuthUser signedIn = manager.getAuthUser();
        assertEquals(expiry, signedIn.getExpiresAt());
        assertEquals("CS1", signedIn.getComscoreId());
        assertTrue(signedIn.isCoreUser());
        // The UserEvent is waited for on its own, since it is not proven to have arrived when
        // success is reported.
        waitFor(() -> events.stream().anyMatch(e -> e instanceof UserEvent));

        // After a restart the tokens come back from the encrypted file.
        MemoryKeyValueStore.getInstance().clear();
        assertEquals("RT1", TokenStoreFactory.create(app).get("REFRESH_TOKEN", RefreshToken.class).getToken());
    }

    @Test
    public void aSignInThatLeavesNoTokenCookiesFails() throws Throwable {
        AuthManager manager = manager();
        manager.signIn();
        String[] outcome = new String[1];
        WebView web = openSignInScreen(shadowOf(app).getNextStartedActivity(), outcome);
        // Only the access token cookie is set, so the ID and refresh tokens are missing, and the
        // view reports cancel along with "Failed scraping cookies".
        CookieManager.getInstance().setCookie(shadowOf(web).getLastLoadedUrl(), "ckns_atkn=AT1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT);

        waitFor(() -> outcome[0] != null);
        assertEquals("cancel", outcome[0]);
        assertFalse(manager.isSignedIn());
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ErrorEvent
                && ((ErrorEvent) e).getReason().equals("Failed scraping cookies")));
    }

    @Test
    public void aRedFlagpoleStopsSignIn() throws Throwable {
        flag = 1;
        manager().signIn();
        // No activity was started, so the flagpole check happened before the sign-in screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ErrorEvent
                && ((ErrorEvent) e).getReason().contains("flagpole is RED")));
    }

    private AuthManager manager() throws Throwable {
        // The settings in the order the app's AuthClientFactory passes the config's iD section.
        DefaultAuthSettings settings = new DefaultAuthSettings(SIGN_IN, "https://id.test/refresh", REDIRECT,
                "radio-app", "https://id.test/signout", "radio", "https://id.test/flagpole");
        AuthManager manager = new DefaultAuthClientFactory(app, new OkHttpClientBuilder(app).build())
                .create(settings, new ActivityTarget(Activity.class), "app-key", new FlagpoleSource() {
                    @Override
                    public int fetchFlag() {
                        return flag;
                    }

                    @Override
                    public int cachedFlag() {
                        return flag;
                    }
                });
        // Clearing the token store after the manager is made means no tokens from an earlier test
        // remain.
        TokenStoreFactory.create(app).clear();
        manager.addListener(new AuthListener() {
            @Override
            public void onEvent(LogoutEvent event) {
                events.add(event);
            }

            @Override
            public void onEvent(AuthSuccessEvent event) {
                events.add(event);
            }

            @Override
            public void onEvent(AuthErrorEvent event) {
                events.add(event);
            }

            @Override
            public void onEvent(UserEvent event) {
                events.add(event);
            }

            @Override
            public void onEvent(ErrorEvent event) {
                events.add(event);
            }
        });
        return manager;
    }

    private WebView openSignInScreen(Intent intent, String[] outcome) {
        AuthorizationClientView view = new AuthorizationClientView(app, null);
        view.initialise(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onCancel() {
                outcome[0] = "cancel";
            }
        }, intent);
        // The WebView is the view's first child; through its shadow the test reads the last loaded
        // URL and calls its WebViewClient.
        return (WebView) view.getChildAt(0);
    }
}
