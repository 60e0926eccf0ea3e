package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

/**
 * Interface for objects reporting availability.
 */
public interface Availability {

    /**
     * True while the owner can be used.
     */
    boolean isAvailable();

}
