/*
 * Adds a full-size ImageView as a child of this layout. After each layout pass that changes its
 * bounds, it gives that ImageView a new ARGB_8888 bitmap of the same size, which is also the
 * target of a held Canvas. No bitmap exists until a layout with nonzero width and height.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * This layout injects an imageView above the ui views, and a canvas to draw the image.
 */
public final class CrossFadeRelativeLayout extends RelativeLayout {
    private final ImageView imageView;
    private Canvas canvas;
    private Bitmap bitmap;

    public CrossFadeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canvas = new Canvas();
        // A ViewGroup skips its own onDraw by default; clearing this flag makes the layout draw
        // itself.
        setWillNotDraw(false);
        imageView = new ImageView(context);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            int w = r - l;
            int h = b - t;
            // Bitmap.createBitmap throws for a zero or negative width or height, so such sizes are
            // skipped.
            if(w>0 && h>0) {
                resizeBitmap(w, h);
            }
        }
    }


    /**
     * Allocates a new bitmap on every call. At 4 bytes per pixel, 1080×1920 takes 8,294,400 bytes,
     * which is logged as 8294KB.
     */
    private void resizeBitmap(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Logger.debug("CrossFade","Creating bitmap with size: " + bitmap.getByteCount()/1000 + "KB " + w + "x" + h);
        imageView.setImageBitmap(bitmap);
        canvas.setBitmap(bitmap);
    }

}
