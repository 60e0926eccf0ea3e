/*
 * Three id-keyed callbacks: started with the target path, error with a RequestErrors reason,
 * message, content and headers, and complete with content, path and headers.
 */
package com.cytavex.tools.requests.listeners;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.tools.requests.handlers.RequestErrors;

/**
 * Request lifecycle callbacks keyed by request id.
 */
public interface IRequestStateChangeListener {
    void onRequestStarted(int id, String filePath);

    void onRequestError(int id, RequestErrors requestError, String message, byte[] content, Header[] headers);

    void onRequestComplete(int id, byte[] content, String filePath, Header[] headers);
}
