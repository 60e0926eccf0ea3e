/*
 * A single cancel operation, returned by Requester.request so a pending request can be abandoned.
 */
package uk.co.quarator.http;

public interface Cancellable {
	void cancel();
}
