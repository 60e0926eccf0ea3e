/*
 * Keeps state between hide and show calls. hide records the item and its state, and show compares
 * the current item and state with them to decide whether to notify the listener. Until the first
 * hide, every show with a non-null item notifies.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.NullPlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.media.PlaybackState;

/**
 * Remembers what was playing when a screen was hidden, so that when it shows again its listener
 * hears of the item and state as they are now: on the first show, and on a later show when either
 * changed in between.
 */
public final class PlaybackModalState {

    /**
     * Starts as the null listener, so show can call it even before setListener.
     */
    private PlaybackListener listener = NullPlaybackListener.NULL;
    private boolean hiddenOnce;
    private PlayableId hiddenId;
    private PlaybackState hiddenState = PlaybackState.IDLE;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * e.g. hidden with item A in state S, then shown with A and S: no call; shown with A and state
     * T: a call with previous state S; shown with item B: a call with previous state IDLE.
     */
    public void show(Playable playable, PlaybackState state) {
        if (playable == null) {
            return;
        }
        PlayableId id = playable.getPlayableId();
        // A null hiddenId never equals a real id, so after hiding with no item, every show counts
        // as a new item.
        boolean sameItem = id.equals(hiddenId);
        if (!hiddenOnce || !sameItem || state != hiddenState) {
            listener.onPlayerStateUpdated(id, state, sameItem ? hiddenState : PlaybackState.IDLE);
        }
    }

    public void hide(Playable playable, PlaybackState state) {
        hiddenOnce = true;
        // A null playable is recorded as no item.
        hiddenId = playable == null ? null : playable.getPlayableId();
        hiddenState = state;
    }
}
