package uk.co.quarator.iDAuth;

import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

/**
 * Receives progress and general error events from the bus.
 */
public interface AuthEventListener {

    /**
     * Notifies the user on the progress of sign in
     *
     * @param userEvent event object
     */
    void onEvent(UserEvent userEvent);

    /**
     * Notifies the user an error has occurred
     *
     * @param errorEvent error event object
     */
    void onEvent(ErrorEvent errorEvent);

}
