/*
 * Starts AuthToolkit the way the app does and follows the sessions it hands to a tracking object
 * as the user signs in and out. The toolkit keeps its client in a static field, so setUp and
 * @After both clear that field by reflection, letting each test initialise it again. Sign-in is
 * simulated by writing tokens to the token store and posting a UserEvent on the shared event bus.
 * The tracker is a dynamic proxy that records every Session passed to its update method, and each
 * later check waits for updates to grow before reading it.
 */
package uk.co.quarator.auth;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import uk.co.quarator.echo.Session;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.iDAuth.DefaultAuthSettings;
import uk.co.quarator.iDAuth.EventBusProvider;
import uk.co.quarator.iDAuth.android.ActivityTarget;
import uk.co.quarator.iDAuth.events.UserEvent;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.tokenjson.TokenInfo;
import uk.co.quarator.session.tracking.TrackingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.quarator.http.LocalServer.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthToolkitTest {
    /**
     * Holds the initial Session given to the observe callback, then every Session passed to the
     * tracker's update; written from other threads.
     */
    private final List<Session> updates = new CopyOnWriteArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Gives the device a fixed Android ID before anything reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Also runs after each test, so a test that fails halfway still leaves the toolkit
        // uninitialised.
        forgetEarlierInitialisation();
    }

    /**
     * AuthToolkit is one per process; tests in this JVM each start it afresh.
     */
    @After
    public void forgetEarlierInitialisation() throws Exception {
        // Clearing the static authClient is what lets initialise run again without
        // AlreadyInitialisedException.
        Field client = AuthToolkit.class.getDeclaredField("authClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    @Test
    public void theToolkitStartsFromTheConfigAndTellsTheTrackerOfEachSignInAndOut() throws Throwable {
        // As IdentityManager starts it from the config's iD section.
        AuthToolkit.initialise(app, new ActivityTarget(Activity.class), "app-key", new DefaultAuthSettings(
                "https://localhost:1/signin", "https://localhost:1/refresh", "https://app.test/done", "radio-app",
                "https://localhost:1/signout", "radio", "https://localhost:1/flagpole"));
        // Empties the token store so the first Session is signed out, whatever earlier tests left
        // behind.
        TokenStoreFactory.create(app).clear();
        AuthToolkit.observe(initial -> {
            updates.add(initial);
            // Only update calls are recorded; every other TrackingApi method gets null back.
            return (TrackingApi) Proxy.newProxyInstance(TrackingApi.class.getClassLoader(), new Class<?>[]{TrackingApi.class},
                    (proxy, method, args) -> method.getName().equals("update") ? updates.add((Session) args[0]) : null);
        });
        assertFalse(updates.get(0).isSignedIn());

        // What the sign-in flow stores and announces.
        Map<String, Object> tokens = new HashMap<>();
        // An access token valid for another hour (3600000 ms).
        tokens.put("ACCESS_TOKEN", new AccessToken("AT1", System.currentTimeMillis() + 3600000));
        tokens.put("REFRESH_TOKEN", new RefreshToken("RT1"));
        tokens.put("USER_CORE", new TokenInfo(true));
        tokens.put("COMSCORE_HASHED_USER_ID", new ComscoreId("CS1"));
        TokenStoreFactory.create(app).putAll(tokens);
        // Announces the sign-in for the "radio-app" client, which makes the toolkit read the
        // stored tokens and push a second Session.
        EventBusProvider.getInstance().post(new UserEvent("radio-app"));
        waitFor(() -> updates.size() == 2);
        assertTrue(updates.get(1).isSignedIn());
        // The session's user id is the stored ComscoreId.
        assertEquals("CS1", updates.get(1).getUserId());

        // Asking for sign-in while signed in is expected to sign the user out, as the third
        // Session and isSignedIn both show.
        AuthToolkit.getAuthClient().launchSignIn();
        waitFor(() -> updates.size() == 3);
        assertFalse(updates.get(2).isSignedIn());
        assertFalse(AuthToolkit.getAuthClient().isSignedIn());

        AtomicReference<NetworkError> refused = new AtomicReference<>();
        AuthToolkit.createHttpClient(new OkHttpClientBuilder(app).build())
                .request(RequestBuilder.forUrl("http://localhost:1/api").build(), response -> { }, refused::set);
        // The refusal is read without waiting, so the client must report it before request
        // returns; 2000 is the code a plain-http URL gets.
        assertEquals(2000, refused.get().code);
    }

    @Test(expected = AuthToolkit.AlreadyInitialisedException.class)
    public void theToolkitStartsOnlyOnce() {
        DefaultAuthSettings settings = new DefaultAuthSettings("https://localhost:1/signin", "https://localhost:1/refresh",
                "https://app.test/done", "radio-app", "https://localhost:1/signout", "radio", "https://localhost:1/flagpole");
        AuthToolkit.initialise(app, new ActivityTarget(Activity.class), "app-key", settings);
        // The second call must throw, since nothing cleared authClient between the two calls.
        AuthToolkit.initialise(app, new ActivityTarget(Activity.class), "app-key", settings);
    }
}
