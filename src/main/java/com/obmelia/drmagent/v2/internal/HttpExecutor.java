/*
 * fetch wraps execute for a plain GET, turns IOExceptions into DRMAgentExceptions and returns the
 * body. When a connection helper is set in AgentLog, it rewrites the URL once and is then called
 * to set up the client, each request and each response. execute loops one request per hop until a
 * non-redirect answer, filling the caller's Http.HttpResponse as it goes.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Runs the agent's own requests through the configured HTTP client and connection helper,
 * following redirects and recording them. In offline mode nothing is requested.
 */
public final class HttpExecutor {

    /**
     * Number of redirects followed; a redirect answer on the eleventh request throws.
     */
    private static final int MAX_REDIRECTS = 10;

    private HttpExecutor() {
    }

    /**
     * The body of a GET from the offset on; failures are DRMAgentExceptions (IO_HTTP_ERROR unless
     * they carry their own error).
     */
    public static byte[] fetch(URL url, long offset) {
        Http.HttpResponse response = new Http.HttpResponse();
        try {
            execute(new Http.HttpRequest(HttpRequestMethod.GET, url, offset), response);
        } catch (IOException e) {
            throw new DRMAgentException("Error while retrieving " + url + ": " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
        }
        // A GET with no entity leaves body null, which is returned as an empty array.
        return response.body == null ? new byte[0] : response.body;
    }

    /**
     * Status, redirect-limit and offline errors come out as DRMAgentExceptions, which need no
     * throws clause; transport failures come out as IOExceptions.
     */
    public static void execute(Http.HttpRequest request, Http.HttpResponse response) throws IOException {
        // Checked before any client is created, so offline mode opens no connection.
        if (AgentLog.offlineMode) {
            throw new DRMAgentException("In offline mode, can not download " + request.url, DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
        }
        HttpClient client = AgentLog.createHttpClient();
        URL url = request.url;
        HTTPConnectionHelper helper = AgentLog.httpHelper;
        if (helper != null) {
            // Only the first URL is rewritten, always as a media descriptor request; redirect
            // targets are used as received.
            url = helper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR, url);
            helper.setupClient(client, url);
        }
        // redirects runs from 0 upward, so with MAX_REDIRECTS at 10 the eleventh request has
        // redirects equal to 10, and a redirect answer to it throws.
        for (int redirects = 0; ; redirects++) {
            HttpRequestBase method = request.method == HttpRequestMethod.HEAD ? new HttpHead(url.toString()) : new HttpGet(url.toString());
            if (request.offset > 0) {
                // Sent on every hop, so the range also applies at each redirect target.
                method.addHeader("Range", "bytes=" + request.offset + "-");
            }
            if (helper != null) {
                helper.setupRequest(method, url);
            }
            HttpResponse httpResponse = client.execute(method);
            try {
                if (helper != null) {
                    helper.processResponse(httpResponse, url);
                }
                int code = httpResponse.getStatusLine().getStatusCode();
                response.code = code;
                // A 3xx answer without a Location header is treated as final, and its body, if
                // any, is returned.
                if (code >= 300 && code < 400 && httpResponse.getFirstHeader("Location") != null) {
                    if (redirects == MAX_REDIRECTS) {
                        throw new DRMAgentException("Too many redirects for " + request.url, DRMError.IO_HTTP_ERROR);
                    }
                    // A relative Location resolves against the current hop's URL, not the original
                    // one.
                    url = new URL(url, httpResponse.getFirstHeader("Location").getValue());
                    response.redirectUrls.add(url);
                    continue;
                }
                if (code >= 400) {
                    throw new DRMAgentException("HTTP error " + code + " for " + url, DRMError.IO_HTTP_ERROR);
                }
                // HEAD never reads a body, and a response without an entity leaves body unchanged.
                if (request.method != HttpRequestMethod.HEAD && httpResponse.getEntity() != null) {
                    response.body = EntityUtils.toByteArray(httpResponse.getEntity());
                }
                return;
            } finally {
                // Runs on every exit from the try, including the continue to the next hop, so each
                // hop's response is released before the next request.
                AgentLog.releaseHttpResources(method, httpResponse, null);
            }
        }
    }
}
