/*
 * Event holding a client id, which has no getter.
 */
package uk.co.quarator.iDAuth.events;

public final class AuthSuccessEvent {
    private final String clientId;

    public AuthSuccessEvent(String id) {
        clientId = id;
    }
}
