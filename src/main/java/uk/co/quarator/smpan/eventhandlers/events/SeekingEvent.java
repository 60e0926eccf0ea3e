package uk.co.quarator.smpan.eventhandlers.events;

/**
 * Bus event: the media is being loaded again at a new position.
 */
public final class SeekingEvent {
}
