/*
 * Pass-through HTTPConnectionHelper: rewriteURL returns the given URL unchanged, and the client,
 * request and response hooks do nothing.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Basic implementation of an {@link HTTPConnectionHelper} which
 * does no rewrite.
 */
public class HTTPConnectionHelperImpl implements HTTPConnectionHelper {

    public static final String TAG = "HTTPConnectionHelperImpl";

    @Override
    public void processResponse(HttpResponse httpResponse, URL url) {
    }

    @Override
    public URL rewriteURL(HTTPConnectionHelper.RequestType requestType, URL sourceUrl) {
        // Returns the same URL instance for every request type, so callers see no rewrite.
        return sourceUrl;
    }

    @Override
    public void setupClient(HttpClient httpClient, URL url) {
    }

    @Override
    public void setupRequest(HttpRequestBase httpRequest, URL url) {
    }

}
