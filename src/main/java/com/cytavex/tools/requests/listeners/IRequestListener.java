/*
 * A single callback that receives the request and its new status code on each change.
 */
package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;

/**
 * Told of each status change of a request (the Request.STATUS_* values).
 */
public interface IRequestListener {
    void onRequestStateChanged(Request request, int status);
}
