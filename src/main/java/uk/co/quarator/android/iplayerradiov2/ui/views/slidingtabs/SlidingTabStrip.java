/*
 * Lays out the tab title views in a row and paints an underline beneath the selected one, sliding
 * it towards the neighbouring tab as the selection offset changes. setScrollPosition stores the
 * current tab index and a fraction towards the next tab and then invalidates, and onDraw reads
 * both to place the bar. setIndicatorColor changes the bar's colour the same way.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Holds the tab views and draws the selection indicator below the current tab, in the colour
 * set via {@link #setIndicatorColor(int)}.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Bar thickness in pixels is 3dp times the screen density, truncated, so a density of 1.5
     * gives 4 pixels.
     */
    private final int indicatorHeight;

    private final Paint rectPaint;

    private int selectedPosition;
    private float selectionOffset;
    private final IndicatorColor indicatorColor;
    private float sidePadding;

    SlidingTabStrip(final Context context) {
        this(context, null);
    }

    SlidingTabStrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout normally skips onDraw when it has no background, and the indicator is
        // painted in onDraw, so drawing must stay enabled.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        indicatorColor = new IndicatorColor();
        indicatorHeight = (int) (3 * density);

        rectPaint = new Paint();
        sidePadding = getResources().getDimension(R.dimen.sort_padding_from_side);
    }

    void setIndicatorColor(final int color) {
        indicatorColor.setColor(color);
        invalidate();
    }

    /**
     * positionOffset is the fraction moved towards the next tab; 0 puts the bar wholly under
     * position.
     */
    void setScrollPosition(final int position, final float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int height = getHeight();

        // Thick colored underline below the current selection
        if (getChildCount() > 0 && selectedPosition < getChildCount()) {
            // selectedPosition may still refer to a tab from before the tabs were rebuilt, so it
            // is checked against the current child count.
            final View selectedTitle = getChildAt(selectedPosition);
            final int selectedLeft = selectedTitle.getLeft();
            final int selectedRight = selectedTitle.getRight();
            final int color = indicatorColor.getColor();

            int left = selectedLeft;
            int right = selectedRight;
            // With an offset and a following tab, both edges are interpolated: tab 0 spanning
            // 0..100 and tab 1 spanning 100..220 at offset 0.25 give left 25 and right 130. The
            // last tab has no neighbour, so it keeps its own edges.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                final View nextTitle = getChildAt(selectedPosition + 1);

                left = (int) ((1.0f - selectionOffset) * selectedLeft + selectionOffset * nextTitle.getLeft());
                right = (int) ((1.0f - selectionOffset) * selectedRight + selectionOffset * nextTitle.getRight());
            }
            // Draw the selection partway between the tabs
            rectPaint.setColor(color);
            // The bar fills the bottom indicatorHeight pixels and is inset by sidePadding at both
            // ends.
            canvas.drawRect(left + sidePadding, height - indicatorHeight, right - sidePadding, height, rectPaint);
        }
    }

    private static class IndicatorColor {
        private int color;

        public final int getColor() {
            return color;
        }

        void setColor(final int color) {
            this.color = color;
        }
    }
}
