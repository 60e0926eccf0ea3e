/*
 * Switches a results screen between a loading spinner, the results list, a no-results view and a
 * failed-to-load view, and passes list calls through to the content view. The count from
 * setCurrentCount is stored here as well as forwarded, and it decides two things: whether
 * onViewWillAppear shows the spinner and whether showContent crosses over to the list.
 * showLoadingSpinner sets every view's visibility directly, while the other state changes use
 * ViewUtils.crossFade from the spinner to the target view. Retry handling, padding, scrolling and
 * playback progress are forwarded unchanged to the child views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.ContentItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.SearchResultsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class CategorySearchResultsViewImpl extends RelativeLayout implements SearchResultsView {

    private final CategorySearchResultsContentViewImpl contentView;
    private final View loadingSpinner;
    private final View noResultsView;
    private final FailedToLoadViewImpl failedToLoadView;
    /**
     * Starts at 0, so before any setCurrentCount call the view behaves as if there are no results.
     */
    private int currentCount;

    public CategorySearchResultsViewImpl(final Context context) {
        this(context, null);
    }

    public CategorySearchResultsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySearchResultsViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_category_results_view, this, true);
        contentView = (CategorySearchResultsContentViewImpl) findViewById(R.id.search_results_content);
        loadingSpinner = findViewById(R.id.loading_spinner);
        noResultsView = findViewById(R.id.no_results);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
    }

    @Override
    public void showNoResults() {
        // The failed view is hidden first so no-results is not shown on top of an earlier error.
        failedToLoadView.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, noResultsView);
    }

    @Override
    public void onViewWillAppear() {
        contentView.showLoadMoreIndicator();
        // With a count of 0 the spinner replaces everything; with a count of 20 the list stays as
        // it is and only the load-more indicator is shown.
        if (currentCount == 0) {
            // only show the spinner while there are no results yet
            showLoadingSpinner();
        }
    }

    @Override
    public void onViewWillDisappear() {
        contentView.hideLoadMoreIndicator();
    }

    @Override
    public void setOnViewWillAppearListener(final ItemEventListener<ContentItemView> listener) {
        contentView.setOnViewWillAppearListener(listener);
    }

    @Override
    public void setOnViewScrollListener(final PagedListView.ViewScrollListener listener) {
        contentView.setOnViewScrollListener(listener);
    }

    @Override
    public void setTotalCount(final int totalCount) {
        contentView.setTotalCount(totalCount);
    }

    @Override
    public void setCurrentCount(final int currentCount) {
        // Stored before forwarding so later onViewWillAppear and showContent calls see the new
        // count.
        this.currentCount = currentCount;
        contentView.setCurrentCount(currentCount);
    }

    @Override
    public void showFailedState() {
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public void showLoadingSpinner() {
        // Every other state view is hidden outright, giving a known starting point however the
        // screen got here.
        loadingSpinner.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        failedToLoadView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        // Scrolling while the list is hidden means it starts at the first item when it is shown
        // again.
        scrollToTop();
        // Cancels any running view-property animations on these two views so an earlier cross-fade
        // cannot keep changing them after this call.
        failedToLoadView.animate().cancel();
        loadingSpinner.animate().cancel();
    }

    @Override
    public void showContent() {
        // With a count of 0 nothing changes, so the spinner or whichever view is showing stays on
        // screen.
        if (currentCount > 0) {
            ViewUtils.crossFade(loadingSpinner, contentView);
        }
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener clickListener) {
        failedToLoadView.setRetryClickListener(clickListener);
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    public void setListViewTopPadding(final int topPadding) {
        contentView.setListViewTopPadding(topPadding);
    }

    public void scrollToTop() {
        contentView.scrollToTop();
    }

    @Override
    public void updatePlaybackProgress(PlayableId id, Progress progress) {
        contentView.updatePlaybackProgress(id, progress);
    }

}
