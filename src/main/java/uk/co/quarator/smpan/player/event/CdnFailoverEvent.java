package uk.co.quarator.smpan.player.event;

/**
 * Bus event: playback moves on to the next CDN.
 */
public final class CdnFailoverEvent {
}
