/*
 * A container that shows the search history list in a RecyclerView and keeps the listeners that
 * helper classes in this package act on. The adapter receives only a row count. Binding, clicks
 * and recycling go to a HistoryItemBinder, a HistoryItemClickListener and a
 * HistoryRecyclerListener, and each of them is built with a reference to this view. Visibility is
 * driven by show and hide, and show does nothing while the adapter has no items.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController2.ClearAllSearchHistoryListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController2.SearchHistoryItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchHistoryItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchHistoryView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.InteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

public final class SearchHistory2ViewImpl extends RelativeLayout implements SearchHistoryView {

    private final HistoryAdapter adapter;

    /**
     * These two listeners start as the NONE instances instead of null. They are package-private so
     * that the helper classes given this view can read them.
     */
    ClearAllSearchHistoryListener clearAllListener = ClearAllSearchHistoryListener.NONE;
    SearchHistoryItemSelectedListener itemSelectedListener = SearchHistoryItemSelectedListener.NONE;

    /**
     * Starts as NO_OP, so onInterceptTouchEvent can call it before setInteractionListener is ever
     * used.
     */
    private InteractionListener interactionListener = InteractionListener.NO_OP;

    /**
     * This listener has no default and stays null until setViewDidDisappearListener is called. It
     * is package-private, so helpers in this package can read it.
     */
    ItemEventListener<SearchHistoryItem> viewDidDisappearListener;
    private ItemEventListener<SearchHistoryItem> viewWillAppearListener;

    private final RecyclerView recyclerView;

    public SearchHistory2ViewImpl(Context context) {
        this(context, null);
    }

    public SearchHistory2ViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistory2ViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's children inside this view, which is
        // what lets findViewById on the next line find the list.
        LayoutInflater.from(context).inflate(R.layout.search_history_view, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.search_history_list);
        adapter = new HistoryAdapter(new HistoryItemBinder(this));
        adapter.setOnItemClickListener(new HistoryItemClickListener(this));

        // ViewGroups skip onDraw by default, and clearing this flag lets the RecyclerView run its
        // own drawing.
        recyclerView.setWillNotDraw(false);

        int orientation = OrientationHelper.getOrientation(context, attrs);
        // reverseLayout is false, so position 0 sits at the start of the chosen orientation.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setRecyclerListener(new HistoryRecyclerListener(this));
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Move gestures are reported as user interaction. Returning false means the touch is never
     * taken from the children, so the list still scrolls and its rows still get clicks.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            interactionListener.onInteraction();
        }
        return false;
    }

    /**
     * Package-private hook for a row bound at position. The call is dropped while no will-appear
     * listener is set.
     */
    void notifyViewWillAppear(SearchHistoryItem searchHistoryItem, int position) {
        if (viewWillAppearListener != null) {
            viewWillAppearListener.onItemEvent(searchHistoryItem, position);
        }
    }


    @Override public void setResultsCount(int count) {
        // Only the count reaches the adapter, and no item data passes through here.
        adapter.setItemCount(count);
    }

    @Override public void setViewWillAppearListener(ItemEventListener<SearchHistoryItem> viewBinder) {
        viewWillAppearListener = viewBinder;
    }

    @Override public void setClearAllSearchHistoryListener(ClearAllSearchHistoryListener clearAllListener) {
        this.clearAllListener = clearAllListener;
    }

    @Override public void setSearchHistoryItemSelectedListener(SearchHistoryItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setViewDidDisappearListener(ItemEventListener<SearchHistoryItem> viewDidDisappearListener) {
        this.viewDidDisappearListener = viewDidDisappearListener;
    }

    @Override public void show() {
        // With zero items this call changes nothing, so an empty history is never made visible by
        // show. Otherwise the list is reset to its first entry each time it is shown.
        if (adapter.getItemCount() > 0) {
            setVisibility(VISIBLE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override public void hide() {
        setVisibility(GONE);
    }
}
