/*
 * Logs a user out by sending a DELETE carrying the stored tokens to the configured redirect URL,
 * clearing the token store and posting a LogoutEvent. Token headers are built first, because the
 * store is cleared afterwards. The HTTP result is ignored and store failures are swallowed. The
 * event is posted whatever happens to the request or the clear.
 */
package uk.co.quarator.iDAuth.logout;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.AuthUtils;
import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.EventBusProvider;
import uk.co.quarator.iDAuth.service.registry.TokenStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreException;
import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.IdToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.events.LogoutEvent;

public final class Logout {

    /**
     * Not used in the logout logic; it is only passed into the LogoutEvent.
     */
    private int status;
    private final TokenStore tokenStore;
    private final ClientConfig clientConfig;
    private final Requester httpClient;

    public Logout(ClientConfig clientConfig, TokenStore tokenStore, Requester httpClient, int status) {
        this.clientConfig = clientConfig;
        this.tokenStore = tokenStore;
        this.httpClient = httpClient;
        this.status = status;
    }

    public void logout() {

        // Reads the tokens now, before the clear below, so the request can still carry them.
        Map<String, String> requestParams = buildRequestParams();
        Request2 request = RequestBuilder.forUrl(clientConfig.getRedirectUrl()).setMethod("DELETE").withHeaders(requestParams).build();
        // Both listeners do nothing, so a failed or rejected DELETE does not change what happens
        // next.
        httpClient.request(request, new Requester.SuccessListener() {
            @Override
            public void success(Response2 response) {
                return;
            }
        }, new Requester.ErrorListener() {
            @Override
            public void error(NetworkError error) {
                return;
            }
        });

        try {
            tokenStore.clear();
        } catch (TokenStoreException e) {
            // The logout event is still sent when the store cannot be cleared.
        }

        // The display name comes from AuthDetails built from the client config, not from the
        // cleared store.
        AuthDetails authDetails = AuthUtils.createAuthDetails(clientConfig);
        EventBusProvider.getInstance().post(new LogoutEvent(authDetails.getDisplayName(), status));
    }

    /**
     * Builds the request headers: one entry per token present in the store, plus clientId, which
     * is always added. For example, with only an access token stored the map holds accessToken and
     * clientId.
     */
    private Map<String, String> buildRequestParams() {

        Map<String, String> requestParams = new HashMap<>();
        try {

            AccessToken accessToken = tokenStore.get("ACCESS_TOKEN", AccessToken.class);
            IdToken idToken = tokenStore.get("ID_TOKEN", IdToken.class);
            // All three reads finish before any put, so an exception from any read leaves the map
            // with no token entries at all.
            RefreshToken refreshToken = tokenStore.get("REFRESH_TOKEN", RefreshToken.class);
            if ( accessToken != null) {
                requestParams.put("accessToken", accessToken.getToken());
            }
            if ( idToken != null ) {
                requestParams.put("idToken", idToken.getToken());
            }
            if ( refreshToken != null) {
                requestParams.put("refreshToken", refreshToken.getToken());
            }
        } catch (TokenStoreException e) {
            // Tokens that cannot be read are left out of the request.
        }
        // Added outside the try so that clientId is sent even when reading the store fails.
        requestParams.put("clientId", clientConfig.getClientId());
        return requestParams;
    }
}
