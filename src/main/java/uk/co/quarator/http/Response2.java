/*
 * Immutable HTTP result holding the raw body bytes, the status code, headers keyed by name and a
 * typed data value.
 */
package uk.co.quarator.http;

import java.util.Map;

public final class Response2<T> {
	public final byte[] body;
	public final T data;
	public final int statusCode;
	public final Map<String, String> headers;

	public Response2(byte[] body, int statusCode, Map<String, String> headers, T data) {
		this.body = body;
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
