/*
 * Receiver of playback state changes: starting playback, failing with error details, moving to a
 * new state and leaving one, each with a PlaybackInfo snapshot where the method takes one.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.MediaIdentifier;

public interface FailoverActions {
    void startPlayback(MediaIdentifier vpid, PlaybackModeChange.MediaType avType, PlaybackModeChange.Mode mediaType);
    void transitionToFailed(PlaybackInfo lastKnownState, ErrorDetails errorDetails);
    void transitionTo(PlaybackInfo lastOKState);

    void leaveState(PlaybackInfo lastKnownState);
}
