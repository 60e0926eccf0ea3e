/*
 * Immutable holder of a volume value, stored as given with no range check.
 */
package uk.co.quarator.smpan.audio.events;

/**
 * Bus event: the player's volume was set.
 */
public final class VolumeEvent {
    public final float volume;

    public VolumeEvent(float volume) {
        this.volume = volume;
    }
}
