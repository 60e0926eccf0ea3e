package uk.co.quarator.iDAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * A new map is built on every call, so callers may change it freely.
 */
public class BearerHeaders implements AuthHeaders {
    private AccessToken token;

    /**
     * A class implementing the headers for the Bearer scheme.
     *
     * @param token The users token with which this class will create headers.
     */
    public BearerHeaders(AccessToken token) {
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // If the token string is null, the header value becomes "Bearer null".
        headers.put("Authorization", "Bearer " + token.getToken());
        headers.put("X-Authentication-Provider", "idv5");
        return headers;
    }
}
