package uk.co.quarator.android.iplayerradiov2.downloads.events;

/**
 * Reports whether an item is active and whether it is paused.
 */
public interface Pausable {
    boolean isActive();

    boolean isPaused();
}
