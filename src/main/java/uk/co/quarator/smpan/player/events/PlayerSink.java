/*
 * Single-method consumer of PlayerRequest values, visible only inside this package.
 */
package uk.co.quarator.smpan.player.events;

/**
 * Takes requests meant for the player.
 */
interface PlayerSink {
    void accept(PlayerRequest request);
}
