/*
 * Two constants, whose declared order fixes their ordinal values at 0 and 1.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

/**
 * The signed-in service an id belongs to.
 */
public enum ServiceType {
    PLAYLISTER,
    FAVOURITES
}
