/*
 * Event holding an id string with no getter; AuthorizationFlow passes the display name.
 */
package uk.co.quarator.iDAuth.events;

public final class UserEvent {
    private String userId;

    public UserEvent(String id) {
        this.userId = id;
    }
}
