/*
 * Forwards player requests to a delegate sink only until the first ProgressUpdate is published on
 * the event bus. After that, every request is dropped without error. The listener sets the started
 * flag and accept reads it; nothing resets the flag.
 */
package uk.co.quarator.smpan.player.events;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.ProgressUpdate;

class PlaybackStartGate implements PlayerSink {
    private PlayerSink delegate;
    private final EventBus eventBus;
    /**
     * Becomes true once and stays true, which closes the gate for the rest of this object's life.
     */
    private boolean started = false;

    public EventBus.Listener<ProgressUpdate> registerStartListener;

    public PlaybackStartGate(PlayerSink delegate, EventBus eventBus) {
        this.eventBus = eventBus;
        // The listener only sets the flag, so subscribing before the delegate is assigned cannot
        // forward any request early.
        subscribeToStart();
        this.delegate = delegate;
    }

    private void subscribeToStart() {
        registerStartListener = new EventBus.Listener<ProgressUpdate>() {
            @Override
            public void invoke(ProgressUpdate progressUpdate) {
                started = true;
            }
        };
        eventBus.subscribe(ProgressUpdate.class, registerStartListener);
    }

    // Requests are only passed on until the first progress update arrives.
    @Override
    public void accept(PlayerRequest request) {
        if (!started) {
            delegate.accept(request);
        }
    }
}
