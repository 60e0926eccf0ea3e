/*
 * Immutable event pairing an ErrorDetails with a reason string, exposed as public final fields and
 * stored unchecked.
 */
package uk.co.quarator.smpan.player.events;

import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * Bus event: resolving the media failed.
 */
public final class SeekRequest {
    public final ErrorDetails errorDetails;
    public final String reason;

    public SeekRequest(ErrorDetails errorDetails, String reason) {
        this.errorDetails = errorDetails;
        this.reason = reason;
    }
}
