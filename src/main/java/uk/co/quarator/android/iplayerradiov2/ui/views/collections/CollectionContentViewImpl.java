/*
 * A RelativeLayout that inflates a layout holding a RecyclerView and drives that list through a
 * ClipsAdapter. Calls such as showLoading, setCurrentCount and showTitle only change adapter
 * state; the adapter decides which rows appear. The orientation read from the XML attributes
 * chooses between a single-line list and a two-row grid. The scroll listener, view-will-appear
 * listener and current title are kept in package-visible fields, and both ContentAdapterListener
 * and GridSpanSizeLookup are handed this instance.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.collections;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.helpers.ListPaddingHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playable.PlayableController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.collections.CollectionContentView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.clips.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

public final class CollectionContentViewImpl extends RelativeLayout implements CollectionContentView {
    private static final String TAG = CollectionContentViewImpl.class.getSimpleName();

    /**
     * Set once in the constructor to 1.1 times the display height in pixels, rounded; for example,
     * a 1920 px tall display gives 2112.
     */
    int screenHeightThreshold;

    private RecyclerView listView;
    ClipsAdapter<ContentViewHolder> adapter;
    private PagedListView.ViewScrollListener onViewScrollListener;
    /**
     * Holds the last title passed to showTitle; hideTitle resets it to an empty string.
     */
    String currentTitle = "";
    ItemEventListener<AllProgrammesListItemView> onViewWillAppearListener;
    /**
     * Fixed for the life of the view, since the layout manager built from it is not replaced.
     */
    private final int layoutOrientation;

    public CollectionContentViewImpl(Context context) {
        this(context, null);
    }

    public CollectionContentViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionContentViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_collections_content_view, this, true);

        // Must be assigned before createLayoutManager runs, because isVertical reads this field
        // rather than the orientation argument.
        layoutOrientation = OrientationHelper.getOrientation(context, attrs);
        computeScreenHeightThreshold();

        listView = (RecyclerView) findViewById(R.id.collections_list_view);
        listView.setLayoutManager(createLayoutManager(context, layoutOrientation));

        // Clears the flag so the list's own draw pass is not skipped.
        listView.setWillNotDraw(false);

        // The adapter gets its listener before it is attached, so there is never a moment when the
        // list can bind rows without it.
        adapter = new ClipsAdapter<>();
        adapter.setListener(new ContentAdapterListener(this));
        listView.setAdapter(adapter);
    }

    private boolean isVertical() {
        return layoutOrientation == LinearLayoutManager.VERTICAL;
    }

    final boolean isHorizontal() {
        return layoutOrientation == LinearLayoutManager.HORIZONTAL;
    }

    /**
     * The branch depends on the layoutOrientation field, so any value other than VERTICAL builds
     * the grid. The grid is still returned as a LinearLayoutManager because GridLayoutManager
     * extends it.
     */
    private LinearLayoutManager createLayoutManager(Context context, int orientation) {
        LinearLayoutManager layoutManager;
        if (isVertical()) {
            layoutManager = new LinearLayoutManager(context, orientation, false);
        } else {
            // Horizontal lists are laid out as a grid of two rows
            layoutManager = new GridLayoutManager(context, 2, orientation, false);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridSpanSizeLookup(this));
        }
        return layoutManager;
    }

    private void computeScreenHeightThreshold() {
        // Math.round on a double returns a long, so the result is cast back to int.
        screenHeightThreshold = (int) Math.round(getResources().getDisplayMetrics().heightPixels * 1.1);
    }

    @Override
    public void setOnViewScrollListener(PagedListView.ViewScrollListener listener) {
        onViewScrollListener = listener;
    }

    @Override
    public void showLoading() {
        adapter.setLoading(true);
    }

    @Override
    public void hideLoading() {
        adapter.setLoading(false);
    }

    @Override
    public void setOnViewWillAppearListener(ItemEventListener<AllProgrammesListItemView> listener) {
        onViewWillAppearListener = listener;
    }

    /**
     * The total is ignored; the adapter's item count comes only from setCurrentCount.
     */
    @Override
    public void setTotalCount(int total) {
    }

    @Override
    public void setCurrentCount(int current) {
        adapter.setCount(current);
    }

    /**
     * Does nothing here; CollectionViewImpl handles no-results by swapping in its own view.
     */
    @Override
    public void showNoResults() {
    }

    /**
     * setOnViewScrollListener must be called before this, because the field is dereferenced
     * without a null check.
     */
    final void notifyScrollListener() {
        onViewScrollListener.onScrolled();
    }

    public void setListViewTopPadding(int topPadding) {
        ListPaddingHelper.applyTopPadding(topPadding, listView);
    }

    @Override
    public void showTitle(String title) {
        // The title is stored before the adapter is asked to show the title row.
        currentTitle = title;
        adapter.setTitleVisible(true);
    }

    @Override
    public void hideTitle() {
        currentTitle = "";
        adapter.setTitleVisible(false);
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        // Every adapter position is visited, but findViewHolderForAdapterPosition returns null for
        // rows that are not laid out. As a result, only rows currently attached to the list get
        // the update. Rows whose controller is not a PlayableController are skipped, and each
        // controller is given the clip id, so it can decide for itself whether the progress
        // applies to it.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ContentViewHolder holder = (ContentViewHolder) listView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.listItemView != null) {
                Object controller = holder.listItemView.getController();
                if (controller instanceof PlayableController) {
                    ((PlayableController) controller).updateProgress(clipId, progress);
                }
            }
        }
    }
}
