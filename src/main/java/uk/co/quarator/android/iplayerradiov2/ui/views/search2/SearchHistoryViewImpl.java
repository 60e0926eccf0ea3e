/*
 * Shows past searches as a vertical or horizontal list inside an inflated layout and relays its
 * events to the search controller. The constructor wires a SearchHistoryAdapter. Its row binds
 * reach viewWillAppearListener through AdapterBindRelay, its row clicks reach itemSelectedListener
 * with the adapter position, and its footer click reaches clearAllListener. setResultsCount sizes
 * the list, after which showHistory can reveal it, and drag gestures over the list are reported to
 * interactionListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchHistoryView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController2;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.Callback;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

public final class SearchHistoryViewImpl extends RelativeLayout implements SearchHistoryView {

    private RecyclerView recyclerView;
    private SearchHistoryAdapter adapter;
    private ItemEventListener<SearchResultItemView> viewWillAppearListener;
    /**
     * These listeners start as NONE or NO_OP objects, so events that arrive before the setters run
     * need no null checks.
     */
    private SearchViewController2.ClearAllSearchHistoryListener clearAllListener = SearchViewController2.ClearAllSearchHistoryListener.NONE;
    private SearchViewController2.SearchHistoryItemSelectedListener itemSelectedListener = SearchViewController2.SearchHistoryItemSelectedListener.NONE;
    private Callback interactionListener = Callback.NO_OP;

    public SearchHistoryViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.search_history_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.search_history_list);

        adapter = new SearchHistoryAdapter(new AdapterBindRelay());
        adapter.setItemClickListener(new SearchHistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int adapterPosition) {
                itemSelectedListener.onItemSelected(adapterPosition);
            }

            @Override
            public void onFooterClick() {
                clearAllListener.onClearAll();
            }
        });
        // Clears the skip-drawing flag so the RecyclerView's own onDraw is invoked.
        recyclerView.setWillNotDraw(false);
        // Reads the list direction from this view's layout attributes; the false argument keeps
        // items in normal, unreversed order.
        int orientation = OrientationHelper.getOrientation(context, attrs);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        recyclerView.setAdapter(adapter);
    }

    public void setInteractionListener(Callback interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always returns false, so children keep receiving every touch; only ACTION_MOVE events,
        // not taps, trigger the callback.
        final boolean intercept = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            interactionListener.call();
        }

        return intercept;
    }

    private class AdapterBindRelay implements SearchHistoryAdapter.ItemBindListener {

        @Override
        public void onItemBind(SearchResultItemView item, int position) {
            SearchHistoryViewImpl.this.onItemBound(item, position);
        }
    }

    /**
     * Unlike the other listeners this one has no default object, so binds that happen before
     * setViewWillAppearListener is called are dropped.
     */
    private void onItemBound(SearchResultItemView item, int position) {
        if (viewWillAppearListener != null) {
            viewWillAppearListener.onItemEvent(item, position);
        }
    }

    @Override
    public void setResultsCount(int count) {
        // Goes straight to the adapter, which adds the footer slot and redraws the whole list.
        adapter.setResultCount(count);
    }

    @Override
    public void setViewWillAppearListener(ItemEventListener<SearchResultItemView> listener) {
        viewWillAppearListener = listener;
    }

    @Override
    public void setClearAllSearchHistoryListener(SearchViewController2.ClearAllSearchHistoryListener clearAllListener) {
        this.clearAllListener = clearAllListener;
    }

    @Override
    public void setSearchHistoryItemSelectedListener(SearchViewController2.SearchHistoryItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void showHistory() {
        // The count includes the footer, so any nonzero result count shows the view and scrolls
        // back to the first row; with no results the visibility is left unchanged.
        if (adapter.getItemCount() > 0) {
            setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void hideHistory() {
        setVisibility(View.GONE);
    }
}
