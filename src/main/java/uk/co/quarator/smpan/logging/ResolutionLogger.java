/*
 * Logs every ResolutionEvent on the given bus as a ResolvedLogMessage of its mediaSelection; the
 * constructor performs the subscription, and the listener is kept in a field so it stays
 * referenced.
 */
package uk.co.quarator.smpan.logging;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.resolution.ResolutionEvent;

public final class ResolutionLogger {

    private EventBus.Listener<ResolutionEvent> resolutionSubscriber;

    public ResolutionLogger(final EventLogger eventLogger, EventBus eventBus) {
        resolutionSubscriber = new EventBus.Listener<ResolutionEvent>() {
            @Override
            public void invoke(ResolutionEvent event) {
                eventLogger.log(new ResolvedLogMessage(event.mediaSelection));
            }

        };
        eventBus.subscribe(ResolutionEvent.class, resolutionSubscriber);
    }
}
