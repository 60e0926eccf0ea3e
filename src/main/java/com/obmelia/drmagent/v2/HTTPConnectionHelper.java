package com.obmelia.drmagent.v2;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/** The HTTPConnectionHelper Interface provides a way to customize the HTTP requests, clients and URLs used by the DRM Agent
 *  and to inspect the responses it receives.
 */
public interface HTTPConnectionHelper {

    /**
     * The request types passed to rewriteURL.
     */
    enum RequestType {
        /**
         * PlayReady license acquisition
         */
        PLAYREADY_LICENSE_ACQUISITION,
        /**
         * PlayReady acknowledgement
         */
        PLAYREADY_LICENSE_ACKNOWLEDGEMENT,
        /**
         * Join PlayReady Domain
         */
        PLAYREADY_JOIN_DOMAIN,
        /**
         * Leave PlayReady Domain
         */
        PLAYREADY_LEAVE_DOMAIN,
        /**
         * PlayReady revocation list retrieval
         */
        PLAYREADY_REVOCATION_LIST_RETRIEVAL,
        /**
         * WMDRM license acquisition
         */
        WMDRM_LICENSE_ACQUISITION,
        /**
         * Clock synch.
         */
        CLOCK_SYNCH,
        /**
         * Media descriptor.
         */
        MEDIA_DESCRIPTOR,
        /**
         * Media segment.
         */
        MEDIA_SEGMENT,
        /**
         * Unknown.
         */
        UNKNOWN
    }

    /**
     * Allows the URL of a request to be rewritten before it is used.
     *
     * @param aRequestType The type of the request this is being called for
     * @param aURL     The URL being loaded
     * @return         The URL to use for the request
     */
    public URL rewriteURL(final RequestType aRequestType, final URL aURL);


    /**
     *  Called before an HttpClient object is used for HTTP I/O on the given aURL.
     * @param aHttpClient The HttpClient
     * @param aURL The URL the client will be used for
     */
    public void setupClient(final HttpClient aHttpClient, final URL aURL);

    /**
     * Called before an HTTP request is sent to the given aURL.
     * @param aHttpRequest The request to be sent
     * @param aURL         The URL being loaded
     */
    public void setupRequest(final HttpRequestBase aHttpRequest, final URL aURL);

    /**
     *  Notifies the HTTPConnectionHelper object that a response has been received from an HTTP transaction.
     * @param aHttpResponse The received HttpResponse
     * @param aURL The URL the response was received from.
     */
    public void processResponse(final HttpResponse aHttpResponse, final URL aURL);
}
