/*
 * The ordinals matter: RECTANGULAR is 0 and SQUARE is 1.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

/**
 * Shape of an image placeholder, by its ordinal in the placeholderShape attribute.
 */
enum PlaceholderShape {
    RECTANGULAR, SQUARE
}
