package uk.co.quarator.smpan.player.events;

/**
 * A request meant for the player.
 */
interface PlayerRequest {
}
