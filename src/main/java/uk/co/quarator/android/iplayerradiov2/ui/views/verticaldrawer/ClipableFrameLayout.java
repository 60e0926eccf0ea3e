/*
 * FrameLayout that clips its children's drawing to a rectangle once one is set; with none, the
 * default, it draws normally.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class ClipableFrameLayout extends FrameLayout {
    private Rect clipBounds;

    public ClipableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClipBoundsCompat(Rect bounds) {
        // The caller's Rect is kept by reference, so its later edits apply on the next draw.
        clipBounds = bounds;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipBounds != null) {
            // save and restore keep the clip from outliving the children's drawing.
            canvas.save();
            canvas.clipRect(clipBounds);
        }

        super.dispatchDraw(canvas);

        if (clipBounds != null) {
            canvas.restore();
        }
    }
}
