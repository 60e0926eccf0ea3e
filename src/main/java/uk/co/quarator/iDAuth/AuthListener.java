/*
 * Adds a logout callback to the state and event callbacks, forming the one listener type EventBus
 * delivers to.
 */
package uk.co.quarator.iDAuth;

import uk.co.quarator.iDAuth.events.LogoutEvent;

public interface AuthListener extends AuthStateListener, AuthEventListener {

    void onEvent(LogoutEvent event);
}
