/*
 * Wraps a name-to-handler map behind a static factory. The map is kept by reference, not copied,
 * and nothing here reads it back.
 */
package uk.co.quarator.smpan.core.eventhandlers;

import java.util.Map;

/**
 * The event handlers a session carries, by name.
 */
public final class EventHandlers {
    private final Map<String, Object> handlers;

    private EventHandlers(Map<String, Object> handlers) {
        this.handlers = handlers;
    }

    public static EventHandlers from(Map<String, Object> handlers) {
        return new EventHandlers(handlers);
    }
}
