/*
 * Drives token refresh, request retry and sign-out end to end against a LocalServer that serves
 * the identity endpoints, the flagpole and a protected API. setUp wires a Requester, FlagpoleValue
 * and AuthManager, records every auth event through Recorder, and stores tokens that expire in
 * five minutes. The server's handlers read the volatile fields flag and refreshStatus, so a test
 * steers the server by assigning them. The handlers record what they receive in refreshes and
 * signOutHeaders for the assertions. Everything scheduled shares one single-thread executor, which
 * is shut down after each test.
 */
package uk.co.quarator.auth;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import uk.co.quarator.http.LocalServer;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.client.MainThreadExecutor;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.DefaultAuthSettings;
import uk.co.quarator.iDAuth.android.ActivityTarget;
import uk.co.quarator.iDAuth.android.DefaultAuthClientFactory;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.identity.LocalId;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.IdToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.tokenjson.TokenInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.quarator.http.LocalServer.reply;
import static uk.co.quarator.http.LocalServer.waitFor;

/**
 * Refresh, retry and sign-out against a local HTTPS stand-in of the identity server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRefreshTest {
    /**
     * One entry per request that reached /refresh, so its size counts the refresh exchanges that
     * really happened.
     */
    private final List<HttpExchange> refreshes = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    // Listeners made here stay on the shared auth event bus; after the test they find it shut.
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Served by /flagpole; it is read on the server's thread and changed by a test.
     */
    private volatile String flag = "GREEN";
    /**
     * Any value other than 200 makes /refresh answer with that status and the body "refused".
     */
    private volatile int refreshStatus = 200;
    /**
     * Null until /signout is called, so tests wait on it to know the sign-out request has arrived.
     */
    private volatile Map<String, String> signOutHeaders;
    private Application app;
    private LocalServer server;
    private Requester requester;
    private AuthManager manager;
    private FlagpoleValue flagpole;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Refresh replies hand tokens back as cookies, so any cookies left by an earlier test are
        // cleared first.
        CookieManager.getInstance().removeAllCookies(null);
        // The /api handler accepts only the refreshed token AT2; the stored AT1 gets 401, which is
        // what pushes a client into refresh and retry.
        server = LocalServer.https()
                .on("/flagpole", exchange -> reply(exchange, 200, "{\"bbcid-v5\":\"" + flag + "\"}"))
                .on("/refresh", this::refresh)
                .on("/signout", exchange -> {
                    // Records the four token headers of each sign-out request.
                    signOutHeaders = new HashMap<>();
                    for (String name : new String[]{"accessToken", "idToken", "refreshToken", "clientId"}) {
                        signOutHeaders.put(name, exchange.getRequestHeaders().getFirst(name));
                    }
                    // A sign-out is accepted only as a DELETE; any other method gets 405.
                    reply(exchange, exchange.getRequestMethod().equals("DELETE") ? 200 : 405, "");
                })
                .on("/api", exchange -> reply(exchange,
                        "Bearer AT2".equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, "data"));
        // As AuthToolkit.initialise wires them.
        requester = new OkHttpClientBuilder(app, LocalServer.trustingClient()).build();
        // The flagpole is read through the same requester as the auth calls.
        flagpole = new FlagpoleValue(requester, server.url("/flagpole"));
        DefaultAuthSettings settings = new DefaultAuthSettings(server.url("/signin"), server.url("/refresh"),
                "https://app.test/done", "radio-app", server.url("/signout"), "radio", server.url("/flagpole"));
        manager = new DefaultAuthClientFactory(app, requester).create(settings, new ActivityTarget(Activity.class), "app-key", flagpole);
        manager.addListener(new Recorder());
        // Five minutes from now is inside the ten-minute threshold used by expiryCheck, so every
        // test starts with a token that needs refreshing.
        signIn(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5));
    }

    @After
    public void tearDown() {
        // Stops any scheduled checks so they cannot run into the next test; anything submitted
        // afterwards is discarded.
        executor.shutdownNow();
        server.stop();
    }

    @Test
    public void aTokenCloseToExpiryIsExchangedForANewOneWhenTheChecksStart() throws Throwable {
        // Not kept: building the scheduler is enough to start the checks, and that is all this
        // test waits on.
        new TokenRefreshScheduler(manager, new TokenRefreshService(manager, executor, 5, 10, flagpole), executor);

        waitFor(() -> events.stream().anyMatch(e -> e instanceof AuthSuccessEvent));
        assertEquals(1, refreshes.size());
        // The refresh request sends the stored refresh token as the ckns_rtkn cookie.
        assertEquals("ckns_rtkn=RT1", refreshes.get(0).getRequestHeaders().getFirst("Cookie"));
        // The query is pinned exactly, with the sign-in URL as clientId.
        assertEquals("realm=NMARealm&clientId=" + server.url("/signin"), refreshes.get(0).getRequestURI().getQuery());
        // The auth headers now carry AT2, taken from the refresh reply's cookies.
        assertEquals("Bearer AT2", manager.getAuthHeaders().getHeaders().get("Authorization"));
        // The comscore id comes from the ckpf_sylphid cookie of the same reply.
        assertEquals("CS2", manager.getAuthUser().getComscoreId());
    }

    @Test
    public void onlyATokenThatExpiresWithinTheThresholdNeedsARefresh() throws Throwable {
        // Five minutes left against a ten-minute threshold means a refresh.
        assertEquals("refresh", expiryCheck());
        signIn(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(11));
        // Eleven minutes left is outside the threshold, so the token counts as fresh.
        assertEquals("fresh", expiryCheck());
        TokenStoreFactory.create(app).clear();
        // No stored token at all also counts as needing a refresh.
        assertEquals("refresh", expiryCheck());
    }

    @Test
    public void aRejectedRequestIsRetriedOnceWithTheRefreshedToken() throws Exception {
        // Builds the auth-aware client from an HTTPS-only policy, a refresh handler, a main-thread
        // dispatcher and the shared executor, on top of a plain client whose callbacks go to the
        // main thread.
        Requester client = new AuthHttpClientFactory(manager, new HttpsOnlyPolicy(),
                new TokenRefreshHandler(new TokenRefreshService(manager, executor, 5, 10, flagpole)),
                new MainThreadDispatcher(), executor)
                .create(new OkHttpClientBuilder(app, LocalServer.trustingClient()).setCallbackExecutor(new MainThreadExecutor()).build());

        AtomicReference<Response2<byte[]>> response = new AtomicReference<>();
        // The first try with AT1 gets 401; the client is expected to refresh, retry once with AT2
        // and deliver "data".
        client.request(RequestBuilder.forUrl(server.url("/api")).build(), response::set, error -> {
            // Any error fails the test from inside the callback.
            throw new AssertionError(error.message);
        });
        waitFor(() -> response.get() != null);
        assertEquals("data", new String(response.get().body));
        // A single refresh covered the retry.
        assertEquals(1, refreshes.size());

        // The same URL over plain http is refused with 2000, and errorOf requires that to happen
        // within the request call.
        assertEquals(2000, errorOf(client, server.url("/api").replace("https:", "http:")).code);
        // Signs the user out, which sends the DELETE to /signout.
        manager.launchSignIn();
        waitFor(() -> signOutHeaders != null);
        // Once signed out, even an HTTPS request is refused, with 2002.
        assertEquals(2002, errorOf(client, server.url("/api")).code);
    }

    @Test
    public void refreshesWaitingTogetherShareOneExchangeAndARedFlagpoleStopsThem() throws Exception {
        TokenRefreshService service = new TokenRefreshService(manager, executor, 5, 10, flagpole);
        List<String> outcomes = new CopyOnWriteArrayList<>();
        // Both refreshes start before either finishes; the failure callback receives a message
        // string.
        service.refresh(() -> outcomes.add("first"), outcomes::add);
        service.refresh(() -> outcomes.add("second"), outcomes::add);
        waitFor(() -> outcomes.size() == 2);
        // The two callers shared a single exchange with the server.
        assertEquals(1, refreshes.size());
        assertTrue(outcomes.contains("first") && outcomes.contains("second"));

        // From now on /flagpole serves "red".
        flag = "red";
        outcomes.clear();
        service.refresh(() -> outcomes.add("refreshed"), outcomes::add);
        waitFor(() -> outcomes.size() == 1);
        // The refresh fails with this message instead of calling /refresh, as the unchanged count
        // shows.
        assertEquals("FlagpoleValue is red so not refreshing token", outcomes.get(0));
        assertEquals(1, refreshes.size());
    }

    @Test
    public void threeRefusedRefreshesSignTheUserOutAsRevoked() throws Exception {
        // Every refresh attempt now gets a 400 reply.
        refreshStatus = 400;
        List<String> failures = new CopyOnWriteArrayList<>();
        // The failure callback is expected to run once, even though the server sees several
        // attempts.
        new TokenRefreshService(manager, executor, 0, 0, flagpole).refresh(() -> failures.add("refreshed"), failures::add);

        waitFor(() -> events.stream().anyMatch(e -> e instanceof LogoutEvent));
        // One failure, carrying the body of the refused reply.
        assertEquals("[refused]", failures.toString());
        // Three attempts reached the server before the user was signed out.
        assertEquals(3, refreshes.size());
        AuthErrorEvent error = (AuthErrorEvent) events.stream().filter(e -> e instanceof AuthErrorEvent).findFirst().get();
        // The error event keeps the HTTP status of the refused refresh.
        assertEquals(400, error.getStatusCode());
        LogoutEvent logout = (LogoutEvent) events.stream().filter(e -> e instanceof LogoutEvent).findFirst().get();
        assertEquals(3, logout.getCode());
        assertFalse(manager.isSignedIn());
        // The sign-out request still carried the tokens stored at sign-in, AT1 and RT1.
        assertEquals("AT1", signOutHeaders.get("accessToken"));
        assertEquals("RT1", signOutHeaders.get("refreshToken"));
    }

    @Test
    public void comingBackWithinASecondKeepsTheChecksRunning() throws Exception {
        // The timer's clock: a millisecond value advanced by hand, starting at 10000.
        long[] now = {10000};
        List<String> calls = new CopyOnWriteArrayList<>();
        ForegroundRefreshTimer timer = new ForegroundRefreshTimer(() -> now[0], executor);
        timer.setExpiryListener(() -> calls.add("expired"));
        timer.setRefreshListener(() -> calls.add("paused"));

        timer.onForeground();
        timer.onBackground();
        // A 500 ms absence on the timer's clock; only one expiry call is expected in all, so this
        // short return neither pauses nor restarts the checks.
        now[0] += 500;
        timer.onForeground();
        // Real time, so that anything the timer scheduled on the executor gets to run before the
        // assertion.
        Thread.sleep(1500);
        assertEquals("[expired]", calls.toString());

        timer.onBackground();
        Thread.sleep(1500);
        // Again real time for scheduled work, then a 1500 ms absence on the timer's clock.
        now[0] += 1500;
        timer.onForeground();
        // After more than a second away, the refresh listener has run and the expiry listener runs
        // again.
        assertEquals("[expired, paused, expired]", calls.toString());
    }

    /**
     * Answers /refresh: records the exchange, then either refuses with refreshStatus or returns a
     * new token set as cookies.
     */
    private void refresh(HttpExchange exchange) throws IOException {
        refreshes.add(exchange);
        if (refreshStatus != 200) {
            reply(exchange, refreshStatus, "refused");
            return;
        }
        // Carries a token expiry an hour ahead; it is sent Base64url-encoded without padding as
        // the ckns_id cookie.
        String user = "{\"ps\":\"local-2\",\"ep\":true,\"tkn-exp\":" + (System.currentTimeMillis() + 3600000) + "}";
        // Each new token goes in its own Set-Cookie header with an hour's Max-Age.
        reply(exchange, 200, "",
                "Set-Cookie", "ckns_id=" + Base64.getUrlEncoder().withoutPadding().encodeToString(user.getBytes(StandardCharsets.UTF_8)) + "; Path=/; Max-Age=3600",
                "Set-Cookie", "ckns_atkn=AT2; Path=/; Max-Age=3600",
                "Set-Cookie", "ckns_idtkn=ID2; Path=/; Max-Age=3600",
                "Set-Cookie", "ckns_rtkn=RT2; Path=/; Max-Age=3600",
                "Set-Cookie", "ckpf_sylphid=CS2; Path=/; Max-Age=3600");
    }

    /**
     * Stores tokens as the sign-in flow does.
     */
    private void signIn(long expiry) throws Throwable {
        Map<String, Object> tokens = new HashMap<>();
        // The access and ID tokens share the given expiry; the refresh token has none.
        tokens.put("ACCESS_TOKEN", new AccessToken("AT1", expiry));
        tokens.put("ID_TOKEN", new IdToken("ID1", expiry));
        tokens.put("REFRESH_TOKEN", new RefreshToken("RT1"));
        tokens.put("USER_CORE", new TokenInfo(true));
        tokens.put("COMSCORE_HASHED_USER_ID", new ComscoreId("CS1"));
        tokens.put("LOCAL_HASHED_USER_ID", new LocalId("local-1"));
        TokenStoreFactory.create(app).putAll(tokens);
    }

    private String expiryCheck() {
        String[] result = new String[1];
        // result is read as soon as checkExpiry returns, so one callback must run synchronously;
        // null would mean neither ran.
        new CachedExpiryChecker(manager, TimeUnit.MINUTES.toMillis(10)).checkExpiry(() -> result[0] = "fresh", () -> result[0] = "refresh");
        return result[0];
    }

    private NetworkError errorOf(Requester client, String url) throws InterruptedException {
        AtomicReference<NetworkError> error = new AtomicReference<>();
        // A refused request returns null and must call the error callback before returning; a
        // success callback fails the test.
        assertNull(client.request(RequestBuilder.forUrl(url).build(), response -> {
            throw new AssertionError("succeeded");
        }, error::set));
        assertNotNull(error.get());
        return error.get();
    }

    /**
     * Appends every auth event type to events in the order it arrives.
     */
    private class Recorder implements AuthListener {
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
    }
}
