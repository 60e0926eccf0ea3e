/*
 * Reports the same two outcomes as HSSRequestListener but is not a subtype of it; only the error
 * callback carries the raw response body and the status code.
 */
package com.cytavex.hss.listeners;

import com.cytavex.hss.data.HSSError;
import com.cytavex.tools.requests.Request;

import java.util.Map;

/**
 * HSSRequestListener that also gets the last response, url, status code, headers and request.
 */
public interface HSSRequestListener2 {
    void onHSSRequestComplete(int requestId, byte[] result, String tag, String url, Map<String, String> headers,
                              Request request);

    void onHSSRequestError(int requestId, HSSError error, byte[] response, String url, int statusCode,
                           Map<String, String> headers, Request request);
}
