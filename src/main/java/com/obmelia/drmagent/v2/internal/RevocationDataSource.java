/*
 * Builds the revocation download URL, lets the connection helper rewrite it, and fetches the whole
 * body through HttpExecutor.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.net.URL;

/**
 * Downloads the PlayReady revocation data (the list that the native agent installs), through the
 * configured HTTP connection helper's URL rewriting.
 */
final class RevocationDataSource {

    /**
     * Default source address, used unchanged when no connection helper is set.
     */
    static final String REVOCATION_DATA_URL = "http://go.microsoft.com/fwlink/?LinkId=110086";

    private RevocationDataSource() {
    }

    static byte[] load() {
        try {
            URL url = new URL(REVOCATION_DATA_URL);
            if (AgentLog.httpHelper != null) {
                url = AgentLog.httpHelper.rewriteURL(HTTPConnectionHelper.RequestType.PLAYREADY_REVOCATION_LIST_RETRIEVAL, url);
            }
            // execute passes the URL through the helper again as a media descriptor request, so a
            // helper sees both request types for this one download.
            return HttpExecutor.fetch(url, 0);
        } catch (DRMAgentException e) {
            // Rethrown unchanged so that offline mode and HTTP failures keep their own DRMError.
            throw e;
        } catch (Exception e) {
            // Anything else, such as a malformed URL, is reported as IO_HTTP_ERROR with the cause
            // kept.
            throw new DRMAgentException("Error while retrieving revocation data: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
        }
    }
}
