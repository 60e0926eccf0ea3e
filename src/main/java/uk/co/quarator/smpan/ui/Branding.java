/*
 * An immutable holder of one style resource id, set once at construction.
 */
package uk.co.quarator.smpan.ui;

/**
 * The style resource the player's views are branded with.
 */
public final class Branding {
    private final int styleResId;

    public Branding(int styleResId) {
        this.styleResId = styleResId;
    }
}
