/*
 * Wraps one Status object and gives read access through a single getter.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import uk.co.quarator.android.iplayerradio.model.status.Status;

public class StatusWrapper {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
