/*
 * One yes-or-no callback given the request id, the redirect count and the target URL.
 */
package com.cytavex.tools.requests.listeners;

/**
 * Asked whether a request may follow a redirection; false ends the request in error.
 */
public interface IRequestRedirectionListener {
    boolean onRedirectionPossible(int requestId, int redirectCount, String url);
}
