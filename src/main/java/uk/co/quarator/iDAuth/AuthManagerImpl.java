/*
 * Implements sign-in management over a TokenStore and a set of helpers. Sign-in and registration
 * hand AuthDetails to the AuthCallback when the flagpole's cached flag is zero; otherwise they
 * post an ErrorEvent to the shared EventBus. Header and user lookups read stored entries by fixed
 * keys and throw NotAuthorisedException when the access token is absent or the store fails.
 * refresh builds a TokenHandler around the stored refresh token and reports through the listener
 * it is given, while the launch methods run a Logout with a numeric flow code.
 */
package uk.co.quarator.iDAuth;

import java.util.concurrent.ScheduledExecutorService;

import uk.co.quarator.auth.FlagpoleSource;
import uk.co.quarator.http.Requester;
import uk.co.quarator.iDAuth.session2.CookieJar2;
import uk.co.quarator.iDAuth.session2.StoredTokenProvider;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.flow.AccountStore;
import uk.co.quarator.iDAuth.flow.TokenCredentials;
import uk.co.quarator.iDAuth.logout.Logout;
import uk.co.quarator.iDAuth.session.CookieSession;
import uk.co.quarator.iDAuth.session.RefreshRequest;
import uk.co.quarator.iDAuth.session.TokenHandler;
import uk.co.quarator.iDAuth.service.registry.TokenStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreException;
import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.IdToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.tokenjson.BytesLoader;
import uk.co.quarator.iDAuth.tokenjson.TokenInfo;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.identity.LocalId;

public class AuthManagerImpl implements AuthManager {

    private final ClientConfig settings;
    private final TokenStore secureStore;
    private final AuthCallback listener;
    private final Requester httpClient;
    private final CookieJar2 cookieJar;
    /**
     * Wraps the injected cookie jar; refresh passes this one session to every RefreshRequest it
     * builds.
     */
    private final CookieSession session;
    private final ScheduledExecutorService scheduler;
    private final BytesLoader decoder;

    /**
     * cachedFlag is read on every signIn and register call rather than once at construction.
     */
    private FlagpoleSource flagpole;

    public AuthManagerImpl(ClientConfig settings, AuthCallback listener, TokenStore secureStore, Requester httpClient, CookieJar2 cookieJar, ScheduledExecutorService scheduler, BytesLoader decoder, FlagpoleSource flagpole) {
        this.settings = settings;
        this.secureStore = secureStore;
        this.listener = listener;
        this.httpClient = httpClient;
        this.cookieJar = cookieJar;
        this.session = new CookieSession(cookieJar);
        this.scheduler = scheduler;
        this.decoder = decoder;
        this.flagpole = flagpole;
    }

    @Override
    public boolean isSignedIn() {

        try {
            // AccessToken here is the imported class from the token package, because a single-type
            // import shadows this package's interface of the same name; only its presence is
            // checked, not its expiry.
            AccessToken accessToken = secureStore.get("ACCESS_TOKEN", AccessToken.class);
            return accessToken != null;
        } catch (TokenStoreException e) {
            // A store failure counts as signed out, the same as a missing token.
            return false;
        }

    }

    @Override
    public void signIn() {
        // a non-zero flag means the iD flagpole is RED
        if (this.flagpole.cachedFlag() == 0) {
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings);
            listener.onAuthDetails(authDetails);
        } else {
            // The callback is not called in this branch; listeners registered through addListener
            // receive the error through the bus's dispatcher.
            ErrorEvent errorEvent = new ErrorEvent(settings.getEnvironment(), "The AuthManager prevents sign in when the iD flagpole is RED", 1);
            EventBusProvider.getInstance().post(errorEvent);
        }
    }

    @Override
    public void launchSignIn() {
        // Both launch methods only run a Logout with a flow code, 1 here and 3 for registration;
        // what that code leads to is decided by Logout.
        launchFlow(1);
    }

    @Override
    public void launchRegistration() {
        launchFlow(3);
    }

    @Override
    public void register() {
        // a non-zero flag means the iD flagpole is RED
        if (this.flagpole.cachedFlag() == 0) {
            // Same as signIn except the details are flagged as a registration.
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings, true, null);
            listener.onAuthDetails(authDetails);
        } else {
            ErrorEvent errorEvent = new ErrorEvent(settings.getEnvironment(), "The AuthManager prevents registration when the iD flagpole is RED", 1);
            EventBusProvider.getInstance().post(errorEvent);
        }
    }

    @Override
    public void addListener(AuthListener listener) {
        // Listeners go to the process-wide EventBus, so every AuthManagerImpl shares them, and a
        // listener equal to one already added is ignored.
        EventBusProvider.getInstance().addListener(listener);
    }


    @Override
    public AuthHeaders getAuthHeaders() throws NotAuthorisedException {
        // Built before the lookup only so the display name can go into a NotAuthorisedException.
        AuthDetails authDetails = AuthUtils.createAuthDetails(settings);

        try {
            AccessToken accessToken = secureStore.get("ACCESS_TOKEN", AccessToken.class);

            if (accessToken == null) {
                throw new NotAuthorisedException(authDetails.getDisplayName(), new Throwable("Missing access token"));
            }

            // The headers keep the token object and read its value each time getHeaders is called.
            return new BearerHeaders(accessToken);
        } catch (TokenStoreException e) {
            throw new NotAuthorisedException(authDetails.getDisplayName(), e);
        }
    }

    @Override
    public AuthUser getAuthUser() throws NotAuthorisedException {
        try {
            // Only the access token is required; the other four entries may be absent, and
            // AuthUserImpl substitutes defaults for a null core info, comscore id or local id.
            AccessToken accessToken = getAccessToken();
            TokenInfo tokenInfo = secureStore.get("USER_CORE", TokenInfo.class);
            ComscoreId comscore = secureStore.get("COMSCORE_HASHED_USER_ID", ComscoreId.class);
            LocalId localId = secureStore.get("LOCAL_HASHED_USER_ID", LocalId.class);
            IdToken idToken = secureStore.get("ID_TOKEN", IdToken.class);
            return new AuthUserImpl(accessToken, tokenInfo, comscore, idToken, localId);
        } catch (TokenStoreException e) {
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings);
            throw new NotAuthorisedException(authDetails.getDisplayName(), e);
        }
    }

    @Override
    public void refresh(final AuthStateListener listener) {
        RefreshToken refreshToken;
        try {
            // A missing refresh token throws NotAuthorisedException and reaches the catch below,
            // like a store failure.
            refreshToken = getRefreshToken();
            TokenCredentials credentials = new TokenCredentials(settings);
            RefreshRequest refreshRequest = new RefreshRequest(credentials, httpClient, session);
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings);

            AccountStore accountStore = new AccountStore(decoder);
            StoredTokenProvider storedTokenProvider = new StoredTokenProvider(cookieJar, authDetails);
            // The StoredTokenProvider fills two separate parameters of TokenHandler.
            TokenHandler tokenHandler = new TokenHandler(refreshRequest, storedTokenProvider, accountStore, secureStore, storedTokenProvider, settings, scheduler);

            // From here on, reporting to the listener is left to TokenHandler, which receives it.
            tokenHandler.start(refreshToken, listener);
        } catch (NotAuthorisedException | TokenStoreException e) {
            // Reported straight to the caller's listener with error code 2, not posted on the
            // EventBus; a null entry and a store exception give the same message.
            listener.onEvent(new AuthErrorEvent(settings.getEnvironment(), "Refresh token not found in store", 2));
        }
    }


    /**
     * Unlike getAuthHeaders, store failures propagate here so the caller decides how to wrap them.
     */
    private AccessToken getAccessToken() throws NotAuthorisedException, TokenStoreException {

        AccessToken accessToken = secureStore.get("ACCESS_TOKEN", AccessToken.class);

        if (accessToken == null) {
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings);
            throw new NotAuthorisedException(authDetails.getDisplayName(), new Throwable("Access token was null"));
        }

        return accessToken;
    }


    private RefreshToken getRefreshToken() throws NotAuthorisedException, TokenStoreException {

        RefreshToken refreshToken = secureStore.get("REFRESH_TOKEN", RefreshToken.class);

        if (refreshToken == null) {
            AuthDetails authDetails = AuthUtils.createAuthDetails(settings);
            throw new NotAuthorisedException(authDetails.getDisplayName(), new Throwable("Refresh token was null"));
        }

        return refreshToken;
    }


    private void launchFlow(int flow) {
        // A new Logout is built on each call from the settings, store and HTTP client.
        Logout logout = new Logout(settings, secureStore, httpClient, flow);
        logout.logout();
    }
}
