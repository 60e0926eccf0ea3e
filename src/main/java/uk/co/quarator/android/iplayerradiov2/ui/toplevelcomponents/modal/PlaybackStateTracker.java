/*
 * Combines what the player is playing now with what was last requested, and reports both to one
 * listener as triples of id, pending state and current state. setCurrent only records, while
 * setPending records and then notifies, so current values must be set first to be reflected. The
 * current item is reported with the pending state when the ids match and with IDLE otherwise. A
 * differing pending item gets its own report with current state IDLE.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;

public final class PlaybackStateTracker {

    private PlayableId currentId = PlayableId.NULL;
    private PlaybackState currentState = PlaybackState.IDLE;

    private PlayableId pendingId = PlayableId.NULL;
    private PlaybackState pendingState = PlaybackState.IDLE;
    private PlaybackListener listener;

    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPending(final Playable playable, final PlaybackState pendingState) {
        pendingId = PlayableId.NULL;
        if (playable != null) {
            pendingId = playable.getPlayableId();
        }
        this.pendingState = pendingState;
        dispatch();
    }

    public void setCurrent(final Playable playable, final PlaybackState state) {
        currentId = PlayableId.NULL;
        if (playable != null) {
            currentId = playable.getPlayableId();
        }
        currentState = state;
    }

    private void dispatch() {
        notifyCurrentState();
        // Example: current A in state S and pending B in state P fire (A, IDLE, S) and then (B, P,
        // IDLE). If pending is A, only (A, P, S) fires. With an empty current id, only the pending
        // report is sent.
        if (currentIdChanged()) {
            notifyPendingState();
        }
    }

    private boolean currentIdChanged() {
        return (currentId == null || !currentId.equals(pendingId));
    }

    private void notifyCurrentState() {
        if (hasCurrentId()) {
            if (currentId.equals(pendingId)) {
                fire(currentId, pendingState, currentState);
            } else {
                fire(currentId, PlaybackState.IDLE, currentState);
            }
        }
    }

    private void notifyPendingState() {
        if (pendingId != null) {
            fire(pendingId, pendingState, PlaybackState.IDLE);
        }
    }

    private void fire(final PlayableId id, final PlaybackState pendingState, final PlaybackState currentState) {
        if (listener != null) {
            listener.onPlayerStateUpdated(id, pendingState, currentState);
        }
    }

    private boolean hasCurrentId() {
        return currentId != null && !currentId.isEmpty();
    }
}
