/*
 * Keeps a vertical LinearLayout with one child view per item. setItemCount trims or grows the
 * children through the listener, then binds every child again by its index. refresh and
 * updateProgress bind again without changing the count. The listener must be set before a count is
 * applied, or no views are made. Only the count goes into saved instance state, and restoring it
 * runs setItemCount again, which rebuilds and binds the views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

/**
 * Lays out a fixed number of item views one under the other in a container. Item views are made
 * by the listener as the count grows, and every item is bound again on refresh.
 */
public class VerticalClipsPresenter {

    /**
     * Bundle key under which saveInstanceState stores the item count.
     */
    private static final String ITEM_COUNT = "item_count";

    /**
     * Makes and fills in the item views of the list.
     */
    public interface Listener {
        View createItemView(ViewGroup parent);

        void onBindItemView(int position, View itemView);
    }

    private final LinearLayout list;
    private Listener listener;
    /**
     * The count last asked for, clamped at zero. It can be larger than the number of child views
     * when no listener was set.
     */
    private int itemCount;

    public VerticalClipsPresenter(Context context) {
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
    }

    public void attachTo(FrameLayout container) {
        container.addView(createScrollingContainer(container.getContext(), list),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view put into the container; the list itself unless a subclass scrolls it.
     */
    protected View createScrollingContainer(Context context, LinearLayout list) {
        return list;
    }

    public void initialise() {
        itemCount = 0;
        list.removeAllViews();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Adds or removes item views until there are count of them, then binds them all.
     */
    public void setItemCount(int count) {
        // A negative count is treated as zero, so every view is removed.
        itemCount = Math.max(0, count);
        // Views are taken off the end, so the views at lower positions stay in place. Example:
        // five views and a count of two removes positions 4, 3 and 2.
        while (list.getChildCount() > itemCount) {
            list.removeViewAt(list.getChildCount() - 1);
        }
        // Without a listener no views are made. A count of three then leaves no children, while
        // getItemCount still returns three.
        while (list.getChildCount() < itemCount && listener != null) {
            list.addView(listener.createItemView(list));
        }
        refresh();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void refresh() {
        if (listener == null) {
            return;
        }
        // Binding runs over the child views actually present, not over itemCount.
        for (int i = 0; i < list.getChildCount(); i++) {
            listener.onBindItemView(i, list.getChildAt(i));
        }
    }

    /**
     * Binds every item again, so each one reads the progress of the item that is playing.
     */
    public void updateProgress(PlayableId activeItemId, Progress progress) {
        refresh();
    }

    public void saveHierarchyState(SparseArray<Parcelable> container) {
        list.saveHierarchyState(container);
    }

    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        list.restoreHierarchyState(container);
    }

    public Parcelable saveInstanceState() {
        Bundle state = new Bundle();
        state.putInt(ITEM_COUNT, itemCount);
        return state;
    }

    public void restoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // A missing count reads as zero. The listener has to be set first for any views to be
            // created.
            setItemCount(((Bundle) state).getInt(ITEM_COUNT, 0));
        }
    }
}
