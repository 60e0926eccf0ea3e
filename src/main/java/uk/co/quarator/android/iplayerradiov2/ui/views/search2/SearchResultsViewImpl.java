/*
 * A list of search results, built on GenericListViewImpl, that reports drag gestures to a callback
 * while still passing every touch to its children.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.Callback;

public final class SearchResultsViewImpl extends GenericListViewImpl {
    private Callback interactionListener;

    public SearchResultsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultsViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts; an ACTION_MOVE calls interactionListener, which has no default here,
        // so setInteractionListener must run before the first drag.
        final boolean intercept = false;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            interactionListener.call();
        }
        return intercept;
    }

    public void setInteractionListener(Callback listener) {
        this.interactionListener = listener;
    }
}
