/*
 * Immutable event pairing an ErrorDetails with a free-text reason. Both are public final fields,
 * neither is checked, and either may be null.
 */
package uk.co.quarator.smpan.player.events;

import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * Bus event: playback failed with no other source left to try.
 */
public final class FatalErrorEvent {
    public final ErrorDetails errorDetails;
    public final String reason;

    public FatalErrorEvent(ErrorDetails errorDetails, String reason) {
        this.errorDetails = errorDetails;
        this.reason = reason;
    }
}
