package com.obmelia.drmagent.v2.internal;

/**
 * HTTP request methods, named as passed in by the native code.
 */
public enum HttpRequestMethod {
	/**
	 * Matched by exact name through valueOf, so the spelling must match the native strings.
	 */
	GET, POST, HEAD, DELETE
}
