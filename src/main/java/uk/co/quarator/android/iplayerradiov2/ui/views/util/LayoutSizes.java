/*
 * Immutable holder for the sizes LayoutSizeProvider computes; every field is public and final and
 * is set once in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

/**
 * Sizes in pixels of the two halves of a landscape programme page: the programme details beside
 * a placeholder image, sharing one height.
 */
public final class LayoutSizes {

    /**
     * LayoutSizeProvider passes the same value here as for programmeWidth.
     */
    public final int width;
    public final int height;
    public final int programmeWidth;
    /**
     * Takes the rest of the screen width, so an odd width such as 1081 gives 540 for the programme
     * and 541 here.
     */
    public final int placeHolderWidth;
    public final int playerWidth;

    public LayoutSizes(int width, int height, int programmeWidth, int placeHolderWidth, int playerWidth) {
        this.width = width;
        this.height = height;
        this.programmeWidth = programmeWidth;
        this.placeHolderWidth = placeHolderWidth;
        this.playerWidth = playerWidth;
    }
}
