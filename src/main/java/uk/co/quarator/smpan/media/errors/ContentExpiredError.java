/*
 * ErrorDetails with a constant code and description. getCdn is inherited, so it reports the
 * interface's empty CDN.
 */
package uk.co.quarator.smpan.media.errors;

import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * The media is no longer available to play.
 */
public class ContentExpiredError implements ErrorDetails {
    @Override
    public String getErrorCode() {
        return "expired";
    }

    @Override
    public String getDescription() {
        return "The content has expired";
    }
}
