/*
 * Lists the image variants that can be requested for a station when its image URLs are built.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

public enum StationImageType {
    CAR_MONOCHROME,
    CIRCULAR_COLOUR,
    CIRCULAR_MONOCHROME,
    RECTANGULAR;
}
