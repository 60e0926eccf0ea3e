/*
 * A results panel that shows one of three child states: the results list, a no-results message or
 * a failed-to-load view. Each state method sets all three visibilities, and hideAll clears every
 * one of them. The adapter is built with a ResultsItemListener holding this view, and onBindResult
 * is the package-private entry for result rows being bound. A SelectionTracker records bound
 * positions, decides whether the outside bind listener gets onBind or onRebind, and answers
 * isResultBound. setResultsCount clears the tracker before it hands the adapter a new count.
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
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.search.SearchResultViewItem;
import uk.co.quarator.android.iplayerradiov2.ui.views.search.SearchResultsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.InteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.SelectionTracker;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.searchresults.SearchResultItem2;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultsBindListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultsView;

public final class SearchResultsViewImpl2 extends RelativeLayout implements SearchResultsView {
    /**
     * The tracker is keyed by adapter position. It is cleared whenever a new results count is set.
     */
    private final SelectionTracker selectionTracker = new SelectionTracker();

    private final SearchResultsAdapter resultsAdapter;
    private final FailedToLoadViewImpl failedToLoadView;
    private final TextView noResultsView;

    private final RecyclerView resultsList;
    private InteractionListener interactionListener;
    private SearchResultsBindListener<SearchResultItem2> onBindViewListener;

    public SearchResultsViewImpl2(Context context) {
        this(context, null);
    }

    public SearchResultsViewImpl2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultsViewImpl2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_search_list, this, true);

        // The list is looked up into a local variable, configured, and then stored in the
        // resultsList field.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_list);
        recyclerView.setWillNotDraw(false);

        int orientation = OrientationHelper.getOrientation(context, attrs);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));

        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        noResultsView = (TextView) findViewById(R.id.no_results);

        resultsList = recyclerView;
        // The adapter gets a listener bound to this view rather than item data. Its only input
        // from this class is the count given in setResultsCount.
        resultsAdapter = new SearchResultsAdapter(new ResultsItemListener(this));

        resultsList.setAdapter(resultsAdapter);
        // Removing the item animator turns off RecyclerView's default change animation, so the
        // notifyItemChanged in refreshResult redraws the row in place.
        resultsList.setItemAnimator(null);
    }

    /**
     * Reports move gestures and returns false, so scrolling and clicks still reach the list.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            interactionListener.onInteraction();
        }
        return false;
    }

    @Override public void showNoResults() {
        failedToLoadView.setVisibility(GONE);
        resultsList.setVisibility(GONE);
        noResultsView.setVisibility(VISIBLE);
    }

    @Override public void setOnBindViewListener(SearchResultsBindListener<SearchResultItem2> bindViewListener) {
        this.onBindViewListener = bindViewListener;
    }

    @Override public void hideFailedToLoad() {
        failedToLoadView.setVisibility(GONE);
    }

    /**
     * Unlike the other state methods, this leaves none of the three children visible.
     * SearchView2Impl.showSearchHistory uses it.
     */
    public void hideAll() {
        failedToLoadView.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * Showing the list and clearing the tracker come before the new count. For example, if a first
     * search showed 10 rows and a new one sets 20, binding position 3 again is reported as onBind,
     * not onRebind.
     */
    @Override public void setResultsCount(int count) {
        failedToLoadView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
        selectionTracker.clear();
        resultsAdapter.setItemCount(count);
    }

    @Override public void showFailedToLoad() {
        failedToLoadView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    @Override public void setRetryClickListener(FailedToLoadView.RetryListener retryClickListener) {
        failedToLoadView.setRetryClickListener(retryClickListener);
    }

    @Override public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    /**
     * Asks the adapter to rebind one position. Because of the animator setting, this causes no
     * cross-fade.
     */
    @Override public void refreshResult(int index) {
        resultsAdapter.notifyItemChanged(index);
    }

    /**
     * True only if the tracker holds position index from a bind made since the last
     * setResultsCount.
     */
    @Override public boolean isResultBound(int index) {
        return selectionTracker.isTracked(index);
    }

    @Override public void scrollToTop() {
        resultsList.scrollToPosition(0);
    }

    /**
     * The tracker is updated even when no bind listener is set, so isResultBound stays correct. A
     * false result from track leads to onBind, and a true result leads to onRebind.
     */
    void onBindResult(SearchResultViewItem viewItem, int position) {
        boolean handled = selectionTracker.track(viewItem, position);
        if (onBindViewListener != null) {
            if (!handled) {
                onBindViewListener.onBind(viewItem.resultItem, position);
            } else {
                onBindViewListener.onRebind(viewItem.resultItem, position);
            }
        }
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
