/*
 * Shows category search results in a RecyclerView and applies paging and playback state to it. The
 * constructor inflates the layout, sets a LinearLayoutManager whose orientation comes from the XML
 * attributes through OrientationHelper, and installs a ClipsAdapter whose load-more listener is
 * built with this view. Paging state arrives through setCurrentCount and the show and hide
 * load-more indicator calls, which go straight to the adapter, while setTotalCount is ignored.
 * notifyScrollListener forwards to whatever listener setOnViewScrollListener stored, and
 * updatePlaybackProgress pushes progress to the controllers of the item views currently bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.progress.ProgressController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.ContentItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.clips.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

public final class CategorySearchResultsContentViewImpl extends RelativeLayout implements CategorySearchResultsContentView {

    private final RecyclerView resultsList;
    /**
     * Package-private; stored here but not read anywhere in this class.
     */
    ItemEventListener<ContentItemView> viewWillAppearListener;
    private ClipsAdapter<ContentViewHolder> resultsAdapter;
    private PagedListView.ViewScrollListener viewScrollListener;

    public CategorySearchResultsContentViewImpl(final Context context) {
        this(context, null);
    }

    public CategorySearchResultsContentViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySearchResultsContentViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_category_results_content_view, this, true);
        resultsList = (RecyclerView) findViewById(R.id.category_search_results_list_view);
        // Clears the will-not-draw flag so draw passes for the list itself are not skipped.
        resultsList.setWillNotDraw(false);
        final int orientation = OrientationHelper.getOrientation(context, attrs);
        // The last argument false keeps items in normal order, starting from the first position.
        resultsList.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        resultsAdapter = new ClipsAdapter<ContentViewHolder>();
        // The load-more listener gets this view rather than the adapter, so it can reach the
        // package-private notifyScrollListener.
        resultsAdapter.setLoadMoreListener(new ResultsLoadMoreListener(this));
        resultsList.setAdapter(resultsAdapter);
    }

    /**
     * Throws NullPointerException if called before setOnViewScrollListener has stored a listener.
     */
    final void notifyScrollListener() {
        viewScrollListener.onScrolled();
    }

    @Override
    public void onContentReady() {
        
    }

    @Override
    public void showLoadMoreIndicator() {
        resultsAdapter.setLoadMoreIndicatorVisible(true);
    }

    @Override
    public void hideLoadMoreIndicator() {
        resultsAdapter.setLoadMoreIndicatorVisible(false);
    }

    @Override
    public void setOnViewWillAppearListener(final ItemEventListener<ContentItemView> listener) {
        viewWillAppearListener = listener;
    }

    @Override
    public void setOnViewScrollListener(final PagedListView.ViewScrollListener listener) {
        viewScrollListener = listener;
    }

    @Override
    public void setTotalCount(final int totalCount) {
        // No OP
    }

    @Override
    public void setCurrentCount(final int currentCount) {
        resultsAdapter.setCurrentCount(currentCount);
    }

    public void setListViewTopPadding(int topPadding) {
        // Only the top padding is replaced; the left, right and bottom values are read back and
        // kept.
        resultsList.setPadding(resultsList.getPaddingLeft(), topPadding, resultsList.getPaddingRight(), resultsList.getPaddingBottom());
    }

    public void scrollToTop() {
        // Jumps straight to the first item without a smooth-scroll animation.
        resultsList.scrollToPosition(0);
    }

    @Override
    public void updatePlaybackProgress(PlayableId id, Progress progress) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // only rows on screen or in the layout are updated; with 50 results and 8 rows shown, at
        // most those 8 holders are visited.
        for(int i=0; i<resultsAdapter.getItemCount(); i++) {
            ContentViewHolder viewHolder = (ContentViewHolder) resultsList.findViewHolderForAdapterPosition(i);
            if(viewHolder != null && viewHolder.contentItemView != null) {
                Object controller = viewHolder.contentItemView.getController();
                // Controllers that are not a ProgressController are skipped; every one that is
                // receives the same id and progress, whatever item its row shows.
                if (controller instanceof ProgressController) {
                    ProgressController progressController = (ProgressController) controller;
                    progressController.updatePlaybackProgress(id, progress);
                }
            }
        }
    }
}
