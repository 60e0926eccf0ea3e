/*
 * Signals an app-killed condition as a subtype of AppStatusException, passing the given Status up
 * unchanged.
 */
package uk.co.quarator.android.iplayerradio.exception;

import uk.co.quarator.android.iplayerradio.model.status.Status;

public class AppKilledException extends AppStatusException {

    private static final long serialVersionUID = -6971218032109250033L;

    public AppKilledException(Status status) {
        super(status);
    }
}
