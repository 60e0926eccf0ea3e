/*
 * Shows list cells in a grid whose span count, layout mode and play-all label come from styled
 * attributes, with the header, footer and play-all rows each taking a full row. Most list calls
 * are passed to a PlayAllAdapter; its cell delegate sends binds and scrolls on to whichever
 * listeners are set at that moment, so listeners can be set or replaced after construction.
 * Centering a position waits for layout: while the view has no width or height, a pre-draw
 * listener retries until both are positive. A data observer rebuilds the item decoration on each
 * full change and is unregistered on detach, when the slot pool is also reset.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.CellItemDecoration;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.SlotPool;
import uk.co.quarator.android.styles.Attrs;

public class GenericListRecyclerViewImpl<HEADER_VIEW_TYPE> extends RecyclerView implements ScrollableListView {

    /**
     * Shared with the CellAdapter built in the constructor; cleared whenever the item count
     * changes or an item is removed, and reset on detach.
     */
    private final SlotPool viewStateHelper = new SlotPool();
    /**
     * A single instance, so that both onPreDraw and onDetachedFromWindow can remove the same
     * listener they added.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawCenterListener();
    protected final PlayAllAdapter<CellViewHolder<HEADER_VIEW_TYPE>> adapter;
    /**
     * Read once from the XML attributes; it chooses both the grid's scroll direction and which
     * centering formula is used.
     */
    private final int orientation;
    private PagedListView.BindViewListener<ListScreenView> bindViewListener;
    private PagedListView.ViewScrollListener viewScrollListener;
    private GridLayoutManager gridLayoutManager;
    /**
     * Remembered so that a centering request made before the first layout can be replayed by the
     * pre-draw listener.
     */
    private int centerPosition;
    private ListScreenView.OrientationMode layoutType;
    private CellItemDecoration itemDecoration;


    public GenericListRecyclerViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: orientation and setupListViewStyle must come before the CellAdapter is
     * created, because it is handed layoutType, which setupListViewStyle assigns; created earlier,
     * it would receive null.
     */
    public GenericListRecyclerViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, a notified item change is redrawn in place instead of
        // cross-fading between the old and new holder.
        animator.setSupportsChangeAnimations(false);
        setItemAnimator(animator);

        setMotionEventSplittingEnabled(false);
        // Not clipping to padding lets cells scroll into the top padding set by
        // setListViewTopPadding instead of being cut off at it.
        setClipToPadding(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setNestedScrollingEnabled(false);

        adapter = new PlayAllAdapter<CellViewHolder<HEADER_VIEW_TYPE>>();
        orientation = OrientationHelper.getOrientation(getContext(), attrs);
        setupListViewStyle(attrs);

        // The anonymous listeners read the fields at call time, so a bind or scroll that happens
        // while no listener is set is simply dropped.
        adapter.setCellDelegate(wrapAdapter(new CellAdapter<HEADER_VIEW_TYPE>(layoutType, viewStateHelper,
                new PagedListView.BindViewListener<ListScreenView>() {
            @Override
            public void onBindView(final ListScreenView cellView, final ListPositionView position) {
                if (bindViewListener != null) {
                    bindViewListener.onBindView(cellView, position);
                }
            }
        }, new PagedListView.ViewScrollListener() {
            @Override
            public void onScrolled() {
                if (viewScrollListener != null) {
                    viewScrollListener.onScrolled();
                }
            }
        })));

        setAdapter(adapter);

        // Only the vertical delta dy is passed on, even when the grid scrolls horizontally.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollPositionListener != null) {
                    scrollPositionListener.onScrolled(dy);
                }
            }
        });
    }

    @Override
    public void showEnd() {
        // showEnd turns the play-all row on and clear turns it off; the adapter tracks that flag.
        adapter.setHasPlayAll(true);
    }

    /**
     * Loading-more indicators are left to the enclosing view, so both are no-ops here.
     */
    @Override
    public void showLoadingMore() {
    }

    @Override
    public void hideLoadingMore() {
    }

    @Override
    public void clear() {
        adapter.setHasPlayAll(false);
    }

    @Override
    public void setOnBindViewListener(final PagedListView.BindViewListener<ListScreenView> bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    @Override
    public void setOnViewScrollListener(final PagedListView.ViewScrollListener viewScrollListener) {
        this.viewScrollListener = viewScrollListener;
    }

    @Override
    public void setTotalCount(final int totalCount) {
        // A total of zero or less hides the whole list with GONE, so it takes no space.
        setVisibility(totalCount > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setCurrentCount(final int currentCount) {
        // The slot pool is emptied after every count change, so no slot state survives a new
        // count.
        adapter.setCount(currentCount);
        viewStateHelper.clear();
    }

    @Override
    public void onItemsInserted(final int count) {
        adapter.notifyItemChangedAt(count);
    }

    @Override
    public void setListViewTopPadding(final int paddingToMove) {
        setPadding(getPaddingLeft(), paddingToMove, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void scrollToTop() {
        scrollToPosition(0);
    }

    @Override
    public void setCurrentViewAtCenter(final int centerPosition) {
        // Stored before the attempt so that a deferred pre-draw retry centers the latest requested
        // position.
        this.centerPosition = centerPosition;
        setPositionViewAtCenter(centerPosition);
    }

    private ScrollableListView.ScrollListener scrollPositionListener;

    @Override
    public void setScrollListener(final ScrollableListView.ScrollListener scrollListener) {
        this.scrollPositionListener = scrollListener;
    }

    /**
     * Before the first layout, width and height are 0 and the offset maths would give a wrong
     * result, so the work is deferred to the next pre-draw pass.
     */
    private void setPositionViewAtCenter(final int position) {
        if (hasDimensions()) {
            setInitialPositionIndexAtCenter(position);
        } else {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    private boolean hasDimensions() {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void setInitialPositionIndexAtCenter(final int position) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            setInitialBroadcastIndexAtCenterVertical(position);
        } else {
            setInitialBroadcastIndexAtCenterHorizontal(position);
        }
    }

    private boolean hasPendingPosition() {
        return centerPosition != -1;
    }

    private void setInitialBroadcastIndexAtCenterHorizontal(final int position) {
        int recyclerViewWidth = getWidth();
        int recyclerViewItemWidth = getItemWidth();
        // The offset puts the item's midpoint at the view's midpoint: width 1080 and item width
        // 300 give 540 - 150 = 390 px from the leading edge. Padding is not subtracted here,
        // unlike the vertical case.
        gridLayoutManager.scrollToPositionWithOffset(position, recyclerViewWidth / 2 - recyclerViewItemWidth /
                2);
    }

    private int getItemWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.landscape_cell_width);
    }

    private void setInitialBroadcastIndexAtCenterVertical(final int position) {
        // Usable height excludes top and bottom padding: height 1600 with padding 100 and 0 gives
        // 1500, and a 263 px item is offset by 750 - 131 = 619 px.
        int recyclerViewHeight = getHeight() - (getPaddingTop() + getPaddingBottom());
        int recyclerViewItemHeight = getItemHeight();
        gridLayoutManager.scrollToPositionWithOffset(position, recyclerViewHeight / 2 - recyclerViewItemHeight /
                2);
    }

    private int getItemHeight() {
        // Item height is derived from the view's width minus the cell padding on both sides, e.g.
        // width 1080 and padding 20 give 0.253125 × 1040 = 263.25, truncated to 263.
        return (int) (0.253125f * (getWidth() - (2 * getCellPadding())));
    }

    private int getCellPadding() {
        return getResources().getDimensionPixelSize(R.dimen.cell_padding);
    }

    @Override
    public void onItemsRemoved(final int startPosition) {
        // The pool is cleared before the adapter removes the item, so rebinding after removal
        // starts from an empty pool.
        viewStateHelper.clear();
        adapter.removeItem(startPosition);
    }

    private void setupListViewStyle(final AttributeSet attrs) {
        TypedArray listViewStyle = getContext().getTheme().obtainStyledAttributes(attrs, Attrs
                .FadeOnPressedAttrs.GenericList, 0, 0);

        // The attributes are read by index: 0 is the layout mode, 1 the span count (default 1) and
        // 2 the play-all text resource. An out-of-range mode index throws.
        final int spanCount = listViewStyle.getInteger(1, 1);
        // The mode attribute is used as an ordinal into OrientationMode.values(); a value outside
        // that array throws ArrayIndexOutOfBoundsException.
        layoutType = ListScreenView.OrientationMode.values()[listViewStyle.getInteger(0, 0)];
        // Without the attribute the label falls back to R.string.play_all.
        int playAllText = listViewStyle.getResourceId(2, R.string.play_all);
        String playAllStr = getResources().getString(playAllText);
        adapter.setPlayAllText(playAllStr);

        gridLayoutManager = new GridLayoutManager(getContext(), spanCount, orientation, false);
        // Header, footer and play-all positions take every span; each other position takes one, so
        // with 3 spans ordinary cells sit three to a row.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == adapter.getHeaderPosition() || position == adapter.getFooterPosition() ||
                        position == adapter.getPlayAllPosition()) ?
                        gridLayoutManager.getSpanCount() : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        setLayoutManager(gridLayoutManager);

        // The play-all and footer flags are copied into the decoration when it is built, which is
        // why it must be rebuilt when the adapter changes.
        itemDecoration = createItemDecoration(spanCount, adapter.isPlayAllVisible(), adapter.isFooterVisible());
        addItemDecoration(itemDecoration);

        // Only the full onChanged callback is overridden, so range notifications such as item
        // inserts or removals keep the current decoration.
        dataObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The old decoration is removed first; otherwise each change would add another one
                // and the padding would stack up.
                if(itemDecoration!=null){
                    removeItemDecoration(itemDecoration);
                }
                itemDecoration = createItemDecoration(spanCount, adapter.isPlayAllVisible(), adapter
                        .isFooterVisible());
                addItemDecoration(itemDecoration);
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
    }

    private CellItemDecoration createItemDecoration(int spanCount, boolean isPlayAllVisible, boolean
            footerVisible) {
        return new CellItemDecoration(getResources().getDimensionPixelSize(R.dimen.cell_padding),
                spanCount, isPlayAllVisible, footerVisible, adapter);
    }

    private AdapterDataObserver dataObserver;

    private class PreDrawCenterListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            // The listener stays registered and returns true, so each frame still draws, until a
            // position is pending and the view has a size; it then centers once and removes
            // itself.
            if (hasPendingPosition() && hasDimensions()) {
                setInitialPositionIndexAtCenter(centerPosition);
                final ViewTreeObserver observer = getViewTreeObserver();
                observer.removeOnPreDrawListener(this);
            }
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleanup on detach: the slot pool is reset, the pre-draw listener removed, and the
        // observer unregistered; setting dataObserver to null makes a second detach skip the
        // unregister.
        viewStateHelper.reset();
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        if(dataObserver!=null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
    }

    @Override
    public void setHasPlayAllAndSortBar(boolean hasPlayAllSelection) {
        adapter.setHasSortOptions(hasPlayAllSelection);
    }

    @Override
    public void setHasPlayAll(boolean hasPlayAll) {
        adapter.setPlayAllSelected(hasPlayAll);
    }

    @Override
    public void setPlayAllClickListener(SortableListView.PlayAllClickListener listener) {
        adapter.setPlayAllClickListener(listener);
    }

    @Override
    public void setSortOptions(List<SortOption> sortOptions) {
        adapter.setSortOptions(sortOptions);
    }

    @Override
    public void setSelectedSortIndex(int position) {
        adapter.setSelectedSortIndex(position);
    }

    @Override
    public void setHasSortOptions(boolean value) {
        adapter.setSortEnabled(value);
    }

    @Override
    public void setSettingsClickListener(SortableListView.SettingsClickListener listener) {
        adapter.setSettingsClickListener(listener);
    }

    /**
     * Hook for subclasses to wrap the cell adapter; by default the CellAdapter itself is the
     * delegate.
     */
    protected PlayAllAdapter.CellDelegate<CellViewHolder<HEADER_VIEW_TYPE>> wrapAdapter
            (CellAdapter<HEADER_VIEW_TYPE> headerViewRecyclerAdapter) {
        return headerViewRecyclerAdapter;
    }

}
