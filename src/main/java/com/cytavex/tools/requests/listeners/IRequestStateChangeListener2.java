/*
 * Callback contract for request lifecycle events, each keyed by request id: start with its file
 * path, error with its type, message, body and headers, and completion with body, path and
 * headers.
 */
package com.cytavex.tools.requests.listeners;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;

public interface IRequestStateChangeListener2 {

    public void onRequestStarted(int pId, String pFilePath);
    
    public void onRequestError(int pId, RequestErrors pRequestError,
            String pMessage, byte[] content, Header[] headers, Request pRequest);
    
    public void onRequestComplete(int pId, byte[] content, String pFilePath, Header[] headers, Request pRequest);
    
    
}
