/*
 * Linear layout that hands its highlight to a TrackListItemHighlighter. Size changes,
 * drawable-state changes and each draw pass are passed to the helper, which paints over the
 * children.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListItemHighlighter;

/**
 * A linear layout that draws its own foreground selector over its children.
 */
public final class ForegroundSelectorLinearLayout extends LinearLayout {

    private TrackListItemHighlighter selector;

    public ForegroundSelectorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundSelectorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Created in the constructor, so the later size, state and draw callbacks always find a
        // helper.
        selector = new TrackListItemHighlighter(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Called after super.dispatchDraw so the highlight is painted over every child.
        selector.drawHighlight(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the helper's highlight area equal to the view's new width and height.
        selector.setSize(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        selector.updateDrawableState();
    }

}
