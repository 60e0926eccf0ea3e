/*
 * A container that stacks a CollectionContentViewImpl with a loading spinner, a no-results view
 * and a failed-to-load view, and chooses which of them is visible. Calls about the list itself,
 * such as listeners, loading rows, titles, counts, progress and padding, are passed straight to
 * the content view. Switching between content, no-results and failure is done here, mostly through
 * ViewUtils.showExclusively paired with the spinner. showLoadingSpinner is the one state change
 * that sets every view's visibility explicitly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.collections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.collections.CollectionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class CollectionViewImpl extends RelativeLayout implements CollectionView {

    private static final String TAG = CollectionViewImpl.class.getSimpleName();

    /**
     * All four views come from the inflated layout and never change after construction.
     */
    private final CollectionContentViewImpl contentView;
    private final View loadingSpinner;
    private final View noResultsView;
    private final FailedToLoadViewImpl failedToLoadView;

    public CollectionViewImpl(Context context) {
        this(context, null);
    }

    public CollectionViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_collection_view, this, true);

        // The cast requires the layout's all_programmes_content element to be a
        // CollectionContentViewImpl; any other type throws ClassCastException here.
        contentView = (CollectionContentViewImpl) findViewById(R.id.all_programmes_content);
        loadingSpinner = findViewById(R.id.loading_spinner);
        noResultsView = findViewById(R.id.no_results);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
    }

    @Override
    public void setOnViewScrollListener(PagedListView.ViewScrollListener listener) {
        contentView.setOnViewScrollListener(listener);
    }

    @Override
    public void setOnViewWillAppearListener(ItemEventListener<AllProgrammesListItemView> listener) {
        contentView.setOnViewWillAppearListener(listener);
    }

    @Override
    public void showNoResults() {
        // The failure view is hidden explicitly because it is not one of the views passed to
        // showExclusively.
        failedToLoadView.setVisibility(GONE);
        ViewUtils.showExclusively(loadingSpinner, noResultsView);
    }

    @Override
    public void showLoading() {
        contentView.showLoading();
    }

    @Override
    public void hideLoading() {
        contentView.hideLoading();
    }

    @Override
    public void showTitle(String title) {
        contentView.showTitle(title);
    }

    @Override
    public void hideTitle() {
        contentView.hideTitle();
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        contentView.updateProgress(clipId, progress);
    }

    @Override
    public void setTotalCount(int total) {
        // Forwarded for the interface's sake only, since the content view's setTotalCount does
        // nothing.
        contentView.setTotalCount(total);
    }

    @Override
    public void setCurrentCount(int current) {
        contentView.setCurrentCount(current);
    }

    @Override
    public void showContent() {
        // Unlike showLoadingSpinner, this leaves the visibility of the no-results and failure
        // views unchanged.
        ViewUtils.showExclusively(loadingSpinner, contentView);
    }

    @Override
    public void showLoadingSpinner() {
        // Content, no-results and failure views are hidden.
        loadingSpinner.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        noResultsView.setVisibility(GONE);
        failedToLoadView.setVisibility(GONE);
    }

    @Override
    public void showFailedToLoad() {
        // The no-results view is not passed here and keeps whatever visibility it already had.
        ViewUtils.showExclusively(loadingSpinner, failedToLoadView);
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener onRetryClickListener) {
        failedToLoadView.setRetryClickListener(onRetryClickListener);
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        // Returns the concrete view through the interface, so callers can drive it directly.
        return failedToLoadView;
    }

    public void setListViewTopPadding(int paddingPixels) {
        contentView.setListViewTopPadding(paddingPixels);
    }
}
