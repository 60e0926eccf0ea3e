/*
 * Switches one screen between four children found by id after inflation: the recycler list, a
 * loading spinner, a failed-to-load view and a no-results view. Paging, sorting, play-all, padding
 * and scroll calls are passed straight to the recycler list, while the retry and go-to-downloads
 * listeners and show() go to the failed-to-load view. The fields are null until onFinishInflate
 * runs, so every other method must be called after inflation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class GenericListViewImpl extends RelativeLayout implements ErrorListView {

    /**
     * Raw type: the recycler list's header type parameter is not fixed here.
     */
    private GenericListRecyclerViewImpl recyclerView;
    private ProgressBar loadingSpinner;
    private FailedToLoadViewImpl failedView;
    private View noResultsView;

    public GenericListViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericListViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must hold these four ids with matching view types; a wrong type throws
     * ClassCastException and a missing id leaves the field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (GenericListRecyclerViewImpl) findViewById(R.id.generic_list_content_view);
        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        failedView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        noResultsView = findViewById(R.id.no_results);
    }

    @Override
    public void showLoadingMore() {
        failedView.setVisibility(GONE);
        recyclerView.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, noResultsView);
    }

    @Override
    public void hideLoadingMore() {
        // Only the no-results view is hidden; the spinner and list keep whatever visibility they
        // had.
        noResultsView.setVisibility(GONE);
    }

    @Override
    public void showEnd() {
        recyclerView.showEnd();
    }

    @Override
    public void clear() {
        recyclerView.clear();
    }

    @Override
    public void setOnBindViewListener(final PagedListView.BindViewListener<ListScreenView> bindViewListener) {
        recyclerView.setOnBindViewListener(bindViewListener);
    }

    @Override
    public void setOnViewScrollListener(final PagedListView.ViewScrollListener viewScrollListener) {
        recyclerView.setOnViewScrollListener(viewScrollListener);
    }

    /**
     * Total and current counts go to the recycler list, where a total of zero or less hides it.
     */
    @Override
    public void setTotalCount(final int totalCount) {
        recyclerView.setTotalCount(totalCount);
    }

    @Override
    public void setCurrentCount(final int currentCount) {
        recyclerView.setCurrentCount(currentCount);
    }

    @Override
    public void onItemsInserted(final int count) {
        recyclerView.onItemsInserted(count);
    }

    /**
     * First-load state: the failed and no-results views are hidden, then the spinner and the list
     * are passed to ViewUtils.crossFade.
     */
    @Override
    public void showLoading() {
        failedView.setVisibility(GONE);
        noResultsView.setVisibility(RelativeLayout.GONE);
        ViewUtils.crossFade(loadingSpinner, recyclerView);
    }

    @Override
    public void showContent() {

        noResultsView.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        failedView.setVisibility(RelativeLayout.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        noResultsView.setVisibility(GONE);
        loadingSpinner.setVisibility(RelativeLayout.VISIBLE);
        failedView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setHasPlayAllAndSortBar(boolean hasPlayAllSelection) {
        recyclerView.setHasPlayAllAndSortBar(hasPlayAllSelection);

    }

    @Override
    public void setHasPlayAll(boolean hasPlayAll) {
        recyclerView.setHasPlayAll(hasPlayAll);
    }

    @Override
    public void setPlayAllClickListener(SortableListView.PlayAllClickListener listener) {
        recyclerView.setPlayAllClickListener(listener);
    }

    @Override
    public void setSortOptions(List<SortOption> sortOptions){
        recyclerView.setSortOptions(sortOptions);
    }

    @Override
    public void setSelectedSortIndex(int position){
        recyclerView.setSelectedSortIndex(position);
    }

    @Override
    public void setHasSortOptions(boolean value){
        recyclerView.setHasSortOptions(value);
    }

    @Override
    public void setSettingsClickListener(SortableListView.SettingsClickListener listener){
        recyclerView.setSettingsClickListener(listener);
    }

    @Override
    public void setListViewTopPadding(final int paddingToMove) {
        recyclerView.setListViewTopPadding(paddingToMove);
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToTop();
    }

    @Override
    public void setCurrentViewAtCenter(final int centerPosition) {
        recyclerView.setCurrentViewAtCenter(centerPosition);
    }

    @Override
    public void setScrollListener(final ScrollableListView.ScrollListener scrollListener) {
        recyclerView.setScrollListener(scrollListener);
    }

    /**
     * Forwarded to the recycler list; this layout itself has no fixed-size setting.
     */
    @Override
    public void setHasFixedSize(final boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    @Override
    public void onItemsRemoved(final int startPosition) {
        recyclerView.onItemsRemoved(startPosition);
    }

    /**
     * Retry and go-to-downloads actions belong to the failed-to-load view, not the list.
     */
    @Override
    public void setRetryClickListener(final FailedToLoadView.RetryListener listener) {
        failedView.setRetryClickListener(listener);
    }

    @Override
    public void setGoToDownloadsClickListener(final FailedToLoadView.GoToDownloadsListener listener) {
        failedView.setGoToDownloadsClickListener(listener);
    }

    /**
     * Only calls show on the failed-to-load view; the visibility of the other three children is
     * left as it is.
     */
    @Override
    public void show() {
        failedView.show();
    }
}
