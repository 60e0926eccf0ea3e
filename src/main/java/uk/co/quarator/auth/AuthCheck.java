/*
 * Declares one check that says whether a given request is valid.
 */
package uk.co.quarator.auth;

import uk.co.quarator.http.request.Request2;

interface AuthCheck {
    boolean isValid(Request2 request);
}
