/*
 * Holds one int colour value as RGBA; it cannot be changed after construction.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class Colour {
    private int rgbaValue;

    public Colour(int rgbaValue) {
        this.rgbaValue = rgbaValue;
    }

    public int getRGBAValue() {
        return rgbaValue;
    }
}
