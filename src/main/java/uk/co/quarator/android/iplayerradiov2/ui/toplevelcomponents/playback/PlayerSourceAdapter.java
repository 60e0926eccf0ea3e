/*
 * Adapts AlarmSoundController's player events onto a PlayableActions view, mostly by passing each
 * event straight to the matching view method. At construction and on resumeCurrent it queues the
 * source's current playable, if there is one. An expired playback is re-queued rather than
 * reported, and the two auto-stop events are ignored.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.PlayableActions;

public final class PlayerSourceAdapter implements AlarmSoundController.PlayerSourceListener {

    private final AlarmSoundController source;
    private final PlayableActions view;

    public PlayerSourceAdapter(AlarmSoundController source, PlayableActions view) {
        this.source = source;
        this.view = view;
        // Queuing here lets a view created while something is already loaded show it without
        // waiting for the next event. The hasCurrentPlayable check skips this when nothing is
        // loaded.
        if (this.source.hasCurrentPlayable()) {
            this.view.queue(this.source.getCurrentPlayable().getPlayableId());
        }
    }

    @Override
    public void resumeCurrent() {
        if (source.hasCurrentPlayable()) {
            // Same guard as the constructor; with no current playable, the view is left unchanged.
            view.queue(source.getCurrentPlayable().getPlayableId());
        }
    }

    @Override
    public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType playableType) {
        // The id, state and type are passed through unchanged; the adapter keeps no playback state
        // of its own.
        view.playAs(playableId, playbackState, playableType);
    }

    @Override
    public void onProgress(PlayableId playableId, int durationMs, int positionMs) {
        view.updateProgress(playableId, durationMs, positionMs);
    }

    @Override
    public void onPosition(long positionMs) {
        view.onPlayerTick(positionMs);
    }

    @Override
    public void onProgrammeChangedNetworkAllowed() {
        view.onProgrammeChangedNetworkAllowed();
    }

    @Override
    public void onProgrammeChangedNetworkDisallowed() {
        view.onProgrammeChangedNetworkDisallowed();
    }

    @Override
    public void onNowPlayingTrackCheckRequired() {
        view.onNowPlayingTrackCheckRequired();
    }

    @Override
    public void onAutoStopChanged() {
        // irrelevant
    }

    @Override
    public void onAutoStopTick() {
        // irrelevant
    }

    @Override
    public void onPlaybackComplete(PlayableId itemId) {
        view.onPlaybackComplete(itemId);
    }

    @Override
    public void onPlaybackExpired(PlayableId itemId) {
        // Expiry is handled by queueing the same id again, not by a separate view call.
        view.queue(itemId);
    }

}
