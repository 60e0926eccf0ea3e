package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that passes each scroll change to every registered listener.
 */
public class ObservableScrollView extends ScrollView {

    private List<OnScrollListener> listeners;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
    }

    /**
     * Add a {@link OnScrollListener}
     * @param listener the listener will be notified of every scroll event.
     */
    public void addScrollListener(OnScrollListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice for each scroll.
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners are called from last added to first.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            OnScrollListener listener = listeners.get(i);
            listener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        /**
         * Called when a scroll event has occurred
         *
         * @param l    Current horizontal scroll origin.
         * @param t    Current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
