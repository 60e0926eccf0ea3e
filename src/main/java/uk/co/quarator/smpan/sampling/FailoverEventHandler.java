/*
 * Turns each CDN failover event on the event bus into a failed transition, built from the
 * factory's current playing snapshot and a CdnFailoverError. The constructor makes the
 * subscription and keeps the listener in a field.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.event.CdnFailoverEvent;

class FailoverEventHandler {
    private final EventBus.Listener<CdnFailoverEvent> failoverSubscription;

    public FailoverEventHandler(
            EventBus eventBus,
            final FailoverActions failoverActions,
            final PlaybackInfoFactory factory) {
        failoverSubscription = subscribeToFailover(eventBus, failoverActions, factory);
    }

    EventBus.Listener<CdnFailoverEvent> subscribeToFailover(
            EventBus eventBus,
            final FailoverActions failoverActions,
            final PlaybackInfoFactory factory) {
        // The snapshot is taken when the event arrives, not when the listener subscribes, so it
        // shows the state at failover time.
        EventBus.Listener<CdnFailoverEvent> listener = new EventBus.Listener<CdnFailoverEvent>() {
            @Override
            public void invoke(CdnFailoverEvent event) {
                onFailover(event);
            }
            public void onFailover(CdnFailoverEvent event) {
                failoverActions.transitionToFailed(
                        factory.createPlayingInfo(),
                        new CdnFailoverError());
            }
        };
        eventBus.subscribe(CdnFailoverEvent.class, listener);
        return listener;
    }
}
