/*
 * Has one static check for an image, with no state; it cannot be instantiated.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

/**
 * Readies loaded images for the car's browse lists.
 */
public final class AutoBitmaps {

    private AutoBitmaps() {
    }

    /**
     * Gives null when there is no image or its bitmap has been recycled, so the item then shows
     * none; otherwise the image itself.
     */
    public static BitmapHolder prepare(BitmapHolder image) {
        // A recycled bitmap can no longer be drawn, so it is treated the same as a missing one.
        if (image == null || image.getBitmap() == null || image.getBitmap().isRecycled()) {
            return null;
        }
        return image;
    }
}
