/*
 * Contract for a cell's image area, which list code drives call by call; implementations decide
 * how each call changes the views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.contracts.cell;

import android.graphics.Bitmap;

/**
 * The image part of a list cell: cover art, its overlay text, icons, playback progress and
 * dimming.
 */
public interface CellImageView {

    void setImage(Bitmap bitmap);

    /**
     * Like setImage, except the new bitmap is animated in rather than swapped at once.
     */
    void setImageWithFade(Bitmap bitmap);

    /**
     * The unit of the progress value is left to implementations.
     */
    void setPlaybackProgress(float per);

    void showImageStackIcon();

    void showImageWebLinkIcon();

    void setImageSquarePlaceholder();

    void setImageOverlayCentreText(String text);

    void hideImageOverlay();

    /**
     * Returns a recycled cell to its bare state.
     */
    void resetCell();

    void hideImageDim();

    void showImageDim();
}
