/*
 * Paints a translucent colour over all children on request. dim and undim toggle a flag,
 * dispatchDraw draws the colour after the children while the flag is set, and onSizeChanged keeps
 * the colour's bounds equal to the view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradio.R;

public final class DimmableFrameLayout extends FrameLayout {

    private final ColorDrawable dimDrawable;
    private boolean dimmed = false;

    public DimmableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DimmableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int dimColour = getResources().getColor(R.color.dim_view);
        this.dimDrawable = new ColorDrawable(dimColour);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the colour lies on top of the children.
        if (dimmed) {
            dimDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A ColorDrawable with empty bounds draws nothing, so it must track the view's size.
        dimDrawable.setBounds(0, 0, w, h);
    }

    /**
     * Invalidates only on a real change, so repeated calls cost no redraw.
     */
    public void dim() {
        if (!dimmed) {
            dimmed = true;
            invalidate();
        }
    }

    public void undim() {
        if (dimmed) {
            dimmed = false;
            invalidate();
        }
    }

}
