/*
 * Immutable failure details: a numeric code, a message and optionally the Response2 received. The
 * two-argument constructor leaves the response null.
 */
package uk.co.quarator.http;

public class NetworkError {
	public final int code;
	public final String message;
	public final Response2<?> response;

	public NetworkError(int code, String message) {
		this(code, message, null);
	}

	public NetworkError(int code, String message, Response2<?> response) {
		this.code = code;
		this.message = message;
		this.response = response;
	}
}
