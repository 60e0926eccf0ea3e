/*
 * An image view that fills its padded area with a cropped part of the bitmap, keeping the left
 * edge and placing the vertical crop a fifth of the way down the excess height. In landscape on
 * releases before Jelly Bean it uses the stock centre crop instead; otherwise the crop matrix is
 * rebuilt each time the frame is set during layout.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.herocell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public final class CropImageView extends AppCompatImageView {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScaleType();
    }

    private void updateScaleType() {
        // The scale type is chosen once, from the orientation at construction time.
        boolean shouldCenterImageInsteadOfCrop = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        if (shouldCenterImageInsteadOfCrop) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            // The crop is applied through the image matrix in setFrame.
            setScaleType(ScaleType.MATRIX);
        }
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The base call must run first so that getWidth and getHeight report the new frame used
        // below.
        boolean changed = super.setFrame(l, t, r, b);

        Matrix m = getImageMatrix();

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int originalBitmapWidth = 0;
        int originalBitmapHeight = 0;
        if (getDrawable() != null) {
            originalBitmapWidth = getDrawable().getIntrinsicWidth();
            originalBitmapHeight = getDrawable().getIntrinsicHeight();
        }
        float scale;

        // Aspect ratios are compared by cross-multiplying instead of dividing. With an 800x800
        // bitmap in a 1000x500 area, 800*500 is not greater than 1000*800, so scale is 1000/800 =
        // 1.25.
        if (originalBitmapWidth * availableHeight > availableWidth * originalBitmapHeight) {
            // Bitmap is relatively wider than the drawing area: fit its height.
            scale = (float)availableHeight / (float)originalBitmapHeight;
        } else {
            // Bitmap is relatively narrower than the drawing area: fit its width.
            scale = (float)availableWidth / (float)originalBitmapWidth;
        }
        // Continuing that example, the visible source window is 800x400 bitmap pixels. The left
        // offset is always zero and the top offset is (800 - 400) * 0.2 = 80, so source rows 80 to
        // 480 fill the view.
        float spaceToCutW = availableWidth / scale;
        float spaceToCutH = availableHeight / scale;
        float distFromLeft = (originalBitmapWidth - spaceToCutW) * 0f;
        float distFromTop = (originalBitmapHeight - spaceToCutH) * 0.2f;

        // Maps the chosen part of the bitmap onto the whole drawing area.
        m.setRectToRect(new RectF(distFromLeft, distFromTop, spaceToCutW + distFromLeft, spaceToCutH + distFromTop),
                new RectF(0, 0, availableWidth, availableHeight), Matrix.ScaleToFit.FILL);
        setImageMatrix(m);

        return changed;
    }
}
