/*
 * Checked model-provider exception that carries a Status object in a public final field, so
 * handlers can inspect it.
 */
package uk.co.quarator.android.iplayerradio.exception;

import uk.co.quarator.android.iplayerradio.model.status.Status;

public class AppStatusException extends ModelProviderException {

    private static final long serialVersionUID = 2239020365432441024L;
    public final Status status;

    public AppStatusException(Status status) {
        this.status = status;
    }
}
