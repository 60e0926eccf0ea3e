package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

/**
 * Describes the availability of something
 */
public interface Availability {
    /**
     * Reports whether the implementing object can be used right now.
     */
    public boolean isAvailable();
}
