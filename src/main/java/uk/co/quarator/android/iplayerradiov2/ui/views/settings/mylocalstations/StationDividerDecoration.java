/*
 * A RecyclerView decoration that paints one divider drawable under each laid-out row except the
 * last. The divider spans the list's width inside its left and right padding.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider under every station row but the last.
 */
final class StationDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    StationDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short of the child count, so nothing is drawn for zero or one child.
        // With three rows on screen, dividers go under rows 0 and 1. The last child here is the
        // last one laid out, not necessarily the last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The divider starts at the row's bottom edge and is as tall as its intrinsic height.
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
