package uk.co.quarator.smpan.player.model;

/**
 * Session options a PlaybackSession carries for its caller; the player reads none of them.
 */
public final class PlaybackOptions {
}
