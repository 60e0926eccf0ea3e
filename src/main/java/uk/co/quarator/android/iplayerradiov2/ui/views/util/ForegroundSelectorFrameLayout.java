/*
 * Frame layout that hands its over-children highlight to a TrackListItemHighlighter. It forwards
 * size changes, drawable-state changes and every draw pass to that helper.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListItemHighlighter;

public final class ForegroundSelectorFrameLayout extends FrameLayout {

    private TrackListItemHighlighter selector;

    public ForegroundSelectorFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundSelectorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One helper per layout, bound to this view and created before any size or state callback
        // can reach it.
        selector = new TrackListItemHighlighter(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn, so the highlight covers them.
        selector.drawHighlight(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        selector.setSize(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards each drawable-state change, such as a press, to the helper.
        selector.updateDrawableState();
    }
}
