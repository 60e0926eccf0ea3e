/*
 * An ImageView that re-chooses its scale type each time a bitmap is set. Square bitmaps are fitted
 * whole, and any other shape is center-cropped to fill the view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class DownloadItemImage extends ImageView {

    public DownloadItemImage(Context context) {
        super(context);
    }

    public DownloadItemImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadItemImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The bitmap is dereferenced in chooseScaleType, so this override needs a non-null bitmap.
        setScaleType(chooseScaleType(bitmap));
    }

    private ScaleType chooseScaleType(Bitmap bitmap) {
        // A 400x400 bitmap gets FIT_CENTER, while a 640x360 one gets CENTER_CROP.
        return bitmap.getHeight() == bitmap.getWidth() ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP;
    }
}
