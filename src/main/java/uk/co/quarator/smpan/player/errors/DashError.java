/*
 * Constant ErrorDetails: the code and description never vary between instances, and getCdn falls
 * back to the interface's empty value.
 */
package uk.co.quarator.smpan.player.errors;

import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * No DASH rendition of the media could be played.
 */
public class DashError implements ErrorDetails {
    @Override
    public String getErrorCode() {
        return "dash_unavailable";
    }

    @Override
    public String getDescription() {
        return "DASH is unavailable";
    }
}
