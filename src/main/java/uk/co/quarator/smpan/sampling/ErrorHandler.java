/*
 * Subscribes to a player's errors. For each error it takes the current state as playing info and
 * passes it, with the error details, to FailoverActions.transitionToFailed. Leaving the error
 * state does nothing.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.player.error.ErrorDetails;

class ErrorHandler {
    private final FailoverActions eventSource;

    ErrorHandler(SmpPlayer smpPlayer, final FailoverActions failoverActions, final PlaybackInfoFactory playbackInfoFactory) {
        this.eventSource = failoverActions;

        smpPlayer.addErrorListener(new PlayerListener.PlayerEvents.ErrorListener() {
            public void error(ErrorDetails errorDetails) {
                PlaybackInfo lastKnownState = playbackInfoFactory.createPlayingInfo();
                eventSource.transitionToFailed(lastKnownState, errorDetails);
            };

            public void leavingError() {}
        });
    }
}
