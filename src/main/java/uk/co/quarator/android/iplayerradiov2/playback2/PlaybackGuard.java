/*
 * Decides from a PlaybackCheck and the playback state service whether streaming is allowed.
 */
package uk.co.quarator.android.iplayerradiov2.playback2;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.media.PlaybackState;

public final class PlaybackGuard {

    public static boolean isStreamAllowed(PlaybackCheck check, PlaybackStateService stateService) {
        if (check.isStreaming()) {
            Playable currentItem = stateService.getCurrentPlayingItem();
            PlaybackState state = stateService.getPlaybackState();
            // If either the current item or the state is null, no case can match and the result is
            // false.
            if (currentItem != null && state != null) {
                boolean isLivePlaying = currentItem.isLive() && state == PlaybackState.PLAYING;
                boolean isBuffering = state == PlaybackState.BUFFERING;
                boolean isPlayingOnDemand = currentItem.isOnDemandOrPodcast();
                // Any one case is enough: a live item that is PLAYING, any item while BUFFERING,
                // or an on-demand or podcast item in any state.
                if (isLivePlaying || isBuffering || isPlayingOnDemand) {
                    return true;
                }
            }
        }
        return false;
    }
}
