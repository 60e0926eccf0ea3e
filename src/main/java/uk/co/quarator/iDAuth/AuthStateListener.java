package uk.co.quarator.iDAuth;

import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;

/**
 * Receives the outcome of a refresh or sign-in.
 */
public interface AuthStateListener {
    void onEvent(AuthSuccessEvent event);

    /**
     * Notifies the user sign in is not possible
     *
     * @param errorEvent error event object
     */
    void onEvent(AuthErrorEvent errorEvent);
}
