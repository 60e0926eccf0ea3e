package uk.co.quarator.smpan.eventhandlers;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SeekRange;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.StateTransition;
import uk.co.quarator.smpan.playback.state.ReleasingState;

/**
 * Sends every published SeekRange to the player as a seek, then passes on the buffer of the last
 * recorded state if that state is a releasing one.
 */
public final class PlaybackStateListener implements EventBus.Listener {
    private final EventBus.Listener<StateTransition> stateListener;
    private final PlayerCore player;
    private PlayerState state;

    @Override
    public void invoke(Object event) {
        // This object subscribes only to SeekRange, so the cast holds for events from that
        // subscription.
        forwardSeek((SeekRange) event);
    }

    public PlaybackStateListener(final PlayerCore player, EventBus eventBus) {
        this.player = player;
        eventBus.subscribe(SeekRange.class, this);
        stateListener = new EventBus.Listener<StateTransition>() {
            @Override
            public void invoke(StateTransition e) {
                updateState(e);
            }

            public void updateState(StateTransition e) {
                state = e.to;
            }
        };
        eventBus.subscribe(StateTransition.class, stateListener);
    }

    
    public final void forwardSeek(SeekRange eventSeekRanges) {
        player.seek(eventSeekRanges.start, eventSeekRanges.end, NO_CONTEXT);
        forwardCurrentState();
    }

    // Only a releasing state has a buffer worth passing on after a seek
    private void forwardCurrentState() {
        // A single read means the type test and getSnapshot() see the same object. Before any
        // StateTransition arrives, state is null; instanceof is false for null, so nothing is
        // forwarded.
        PlayerState currentState = state;
        boolean releasing = currentState instanceof ReleasingState;
        if (!releasing) {
            return;
        }
        player.updateBuffer(currentState.getSnapshot());
    }
}
