/*
 * Copies the auth headers into a new map and lays the request's own headers on top, so on a clash
 * the request's value wins; the result is a rebuilt request.
 */
package uk.co.quarator.auth;

import java.util.HashMap;

import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.iDAuth.AuthHeaders;

class RequestSigner {

    <OUTPUT_TYPE> Request2<OUTPUT_TYPE> sign(Request2<OUTPUT_TYPE> request, AuthHeaders authHeaders) {
        HashMap<String, String> headers = new HashMap<String, String>(authHeaders.getHeaders());
        headers.putAll(request.headers);
        return RequestBuilder.from(request).withHeaders(headers).build();
    }
}
