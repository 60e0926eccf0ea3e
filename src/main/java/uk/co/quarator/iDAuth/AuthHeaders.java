package uk.co.quarator.iDAuth;

import java.util.Map;

/**
 * Headers to attach to an authenticated request.
 */
public interface AuthHeaders {

    /**
     * headers required for authenticated requests
     *
     * @return Map<String, String> representing the needed headers.
     */
    Map<String, String> getHeaders();
}
