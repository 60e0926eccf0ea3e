package uk.co.quarator.smpan.eventhandlers;

/**
 * Bus event: the player has entered the state that loads the media.
 */
public final class PlaybackEndedEvent {
}
