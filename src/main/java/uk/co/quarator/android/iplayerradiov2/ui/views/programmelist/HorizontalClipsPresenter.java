/*
 * Reuses the vertical presenter, but turns its list horizontal and wraps it in a
 * HorizontalScrollView. The item width is read once, in pixels, from a dimension resource, and
 * applyItemWidth gives an item that width with wrapped height.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The list of clips laid out side by side in a row that scrolls sideways; every item gets the
 * width of the given dimension.
 */
public final class HorizontalClipsPresenter extends VerticalClipsPresenter {

    private final int itemWidth;

    public HorizontalClipsPresenter(Context context, int itemWidthRes) {
        super(context);
        // The dimension resolves to whole pixels once, at construction.
        itemWidth = context.getResources().getDimensionPixelSize(itemWidthRes);
    }

    @Override
    protected View createScrollingContainer(Context context, LinearLayout list) {
        // The list must be horizontal before it goes into the scroll view, so items line up side
        // by side.
        list.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(list);
        return scrollView;
    }

    public void applyItemWidth(ViewGroup parent, View itemView) {
        // The item's params are replaced with LinearLayout params of the fixed width; the parent
        // argument is not read.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
