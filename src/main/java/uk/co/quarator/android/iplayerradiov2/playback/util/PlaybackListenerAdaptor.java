/*
 * Implements every PlaybackListener callback as a no-op. A subclass can override only the
 * callbacks it needs, and the rest do nothing when playback events arrive.
 */
package uk.co.quarator.android.iplayerradiov2.playback.util;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;

public class PlaybackListenerAdaptor implements PlaybackListener {

    @Override
    public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState, PlaybackState oldState) {

    }

    @Override
    public void onPositionUpdate(PlayableId playableId, int position, int duration) {

    }

    @Override
    public void onPlaybackError(PlayableId playableId, ErrorReason errorReason) {

    }

    @Override
    public void onPlaybackComplete(PlayableId playableId) {

    }

}
