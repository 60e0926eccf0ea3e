/*
 * Takes a request and returns the request to use, which may be the same object or a replacement.
 */
package uk.co.quarator.http.request;

public interface RequestInterceptor {

    Request2 intercept(Request2 interceptedRequest);

}
