package uk.co.quarator.smpan.eventhandlers;

/**
 * Bus event asking for the player core to be synced to the last snapshot position.
 */
public final class PositionSyncEvent {
}
