/*
 * Adapts a RecyclerView list of data cells plus up to three extra slots, each switched on by its
 * own flag. The three slots are a sort-options slot at headerPosition, a play-all slot at
 * footerPosition and a slot at playAllPosition, which is always last. recalculatePositions turns
 * itemCount and the flags into totalCount and those positions, and getItemViewType uses them to
 * route create and bind calls. Data cells and two of the slots go to the CellDelegate, while the
 * play-all header view is built here. Play-all and sort setters cache their values and forward
 * them to a SortableListView, which is captured on the first bind of that header and then receives
 * every cached value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.CellViewHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public final class PlayAllAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; RecyclerView only reuses a holder for a position with the same type.
     */
    private interface ViewType {
        int CELL = 0;
        int PLAY_ALL_HEADER = 1;
        int SORT_OPTIONS = 2;
        int FOOTER = 3;
    }

    private static final String TAG = "a";

    private int itemCount;
    /**
     * Size reported to RecyclerView: itemCount plus one for each flag that is on, kept current by
     * recalculatePositions.
     */
    private int totalCount;
    private boolean hasPlayAll;
    private boolean hasPlayAllAndSortBar;
    private boolean hasSortOptions;
    /**
     * A value of -1 means the slot is absent; adapter positions are never negative, so
     * getItemViewType can never match it.
     */
    private int playAllPosition = -1;
    private int headerPosition = -1 ;
    private int footerPosition = -1;
    private boolean playAllSelected;
    private CellDelegate<VH> cellDelegate;
    /**
     * Null until bindPlayAllHeader first runs, so until then the setters below only store their
     * values for that first bind to push.
     */
    private SortableListView view;
    private String playAllText;
    private SortableListView.PlayAllClickListener playAllClickListener = SortableListView.PlayAllClickListener.NO_OP;
    private boolean sortEnabled;
    private List<SortOption> sortOptions;
    private int selectedSortIndex = -1;
    private SortableListView.SettingsClickListener settingsClickListener;


    public interface CellDelegate<VH extends RecyclerView.ViewHolder> {
        VH createItem(ViewGroup parent);

        VH createHeader(ViewGroup parent);

        VH createFooter(ViewGroup parent);

        void bindItem(VH cellViewHolder, int position);

        void onViewAttached(VH cellViewHolder);

        void bindFooter(VH cellViewHolder);

        void bindHeader(VH cellViewHolder);
    }

    public void setCellDelegate(final CellDelegate<VH> adapter) {
        this.cellDelegate = adapter;
        notifyDataSetChanged();
    }

    /**
     * Checked in this order, so the play-all slot wins if two positions ever coincide; every other
     * position is a data cell.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == playAllPosition) {
            return ViewType.PLAY_ALL_HEADER;
        }
        else if (position == headerPosition) {
            return ViewType.SORT_OPTIONS;
        }
        else if (position == footerPosition) {
            return ViewType.FOOTER;
        }
        else {
            return ViewType.CELL;
        }
    }

    /**
     * PLAY_ALL_HEADER positions get the delegate's footer holder, and FOOTER positions get the
     * play-all header built here; onBindViewHolder pairs them with bindFooter and
     * bindPlayAllHeader in the same way.
     */
    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (cellDelegate != null) {
            switch (viewType) {
                case ViewType.CELL:
                    return cellDelegate.createItem(parent);
                case ViewType.PLAY_ALL_HEADER:
                    return cellDelegate.createFooter(parent);
                case ViewType.FOOTER:
                    // The holder is a CellViewHolder cast to VH, and onBindViewHolder casts it
                    // back before binding it.
                    return (VH) createPlayAllHeader(parent);
                case ViewType.SORT_OPTIONS:
                    return cellDelegate.createHeader(parent);
            }
        }
        // Reached when no delegate is set yet or the type is unknown; setCellDelegate triggers a
        // full refresh so holders are created once a delegate exists.
        return null;
    }

    @Override
    public void onBindViewHolder(final VH cellViewHolder, final int position) {
        if (cellDelegate != null) {
            switch (getItemViewType(position)) {
                case ViewType.CELL:
                    final int actualPosition = toDataIndex(position);
                    cellDelegate.bindItem(cellViewHolder, actualPosition);
                    break;
                case ViewType.PLAY_ALL_HEADER:
                    cellDelegate.bindFooter(cellViewHolder);
                    break;
                case ViewType.FOOTER:
                    bindPlayAllHeader((CellViewHolder)cellViewHolder);
                    break;
                case ViewType.SORT_OPTIONS:
                    cellDelegate.bindHeader(cellViewHolder);
                    break;
            }
        }
    }

    /**
     * Removes the leading slots, for example with both leading flags on, adapter position 2
     * becomes data index 0; the trailing play-all slot needs no offset.
     */
    private int toDataIndex(final int position) {
        return position - (hasPlayAllAndSortBar ? 1 : 0) - (hasSortOptions ? 1 : 0);
    }

    /**
     * Inverse of toDataIndex, for example data index 0 becomes adapter position 2 when both
     * leading slots are shown.
     */
    public int toAdapterIndex(int modelItemIndex) {
        if (hasPlayAllAndSortBar) {
            modelItemIndex += 1;
        }

        return hasSortOptions ? modelItemIndex + 1 : modelItemIndex;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public void onViewAttachedToWindow(final VH holder) {
        if (cellDelegate != null) {
            cellDelegate.onViewAttached(holder);
        }
    }

    /**
     * Returning true tells RecyclerView to recycle the holder even though it still has transient
     * state.
     */
    @Override
    public boolean onFailedToRecycleView(VH holder) {
        return true;
    }

    public void setCount(final int count) {
        setItemCount(count, true);
    }

    /**
     * Pass false when the caller has already sent a finer notification, as removeItem does, so
     * RecyclerView can animate it instead of redrawing everything.
     */
    public void setItemCount(final int count, boolean notifyDataSetChanged) {
        itemCount = count;
        recalculatePositions();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Like the other flag setters, this recomputes and redraws only when the value actually
     * changes.
     */
    public void setHasPlayAll(final boolean hasPlayAll) {
        if (this.hasPlayAll != hasPlayAll) {
            this.hasPlayAll = hasPlayAll;
            recalculatePositions();
            notifyDataSetChanged();
        }
    }

    public void setHasPlayAllAndSortBar(boolean hasPlayAll) {
        if (this.hasPlayAllAndSortBar != hasPlayAll) {
            this.hasPlayAllAndSortBar = hasPlayAll;
            recalculatePositions();
            notifyDataSetChanged();
        }
    }

    public boolean isPlayAllVisible() {
        return hasPlayAllAndSortBar;
    }

    /**
     * Example: 5 items with all three flags on gives totalCount 8, the sort-options slot at 0, the
     * play-all header at 1, data at 2 to 6 and the play-all slot at 7.
     */
    private void recalculatePositions() {
        int modelItemCount = 0;
        modelItemCount += hasPlayAll ? 1 : 0;

        int headerCount = 0;
        headerCount += hasPlayAllAndSortBar ? 1 : 0;

        int footerCount = 0;
        footerCount += hasSortOptions ? 1 : 0;

        totalCount = itemCount+modelItemCount+footerCount+headerCount;
        playAllPosition = hasPlayAll ? totalCount-1 : -1;
        headerPosition = hasPlayAllAndSortBar ? 0 : -1;
        // Placed right after headerPosition, so it is 0 when the sort-options slot is off.
        footerPosition = hasSortOptions ? headerPosition+1 : -1;
    }

    public int getPlayAllPosition() {
        return playAllPosition;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    public int getFooterPosition() { return footerPosition; }

    /**
     * Applies the same offset as toAdapterIndex; the two must change together.
     */
    public void notifyItemChangedAt(int modelItemIndex) {

        if (hasPlayAllAndSortBar) {
            modelItemIndex += 1;
        }

        notifyItemChanged(hasSortOptions ? modelItemIndex+1 : modelItemIndex);
    }

    /**
     * Notifies the removal at the old layout first, then shrinks the count without a full refresh,
     * so the removal notification is the only change RecyclerView sees.
     */
    public void removeItem(final int position) {

        super.notifyItemRemoved(toAdapterIndex(position));
        setItemCount(itemCount - 1, false);
    }

    public void setHasSortOptions(boolean hasSortOptions) {

        if (this.hasSortOptions != hasSortOptions) {
            this.hasSortOptions = hasSortOptions;
            recalculatePositions();
            notifyDataSetChanged();
        }
    }

    public boolean isFooterVisible() {
        return hasSortOptions;
    }

    /**
     * Remembered for later binds and applied at once to the header view if it has already been
     * captured.
     */
    public void setPlayAllSelected(boolean selected) {
        if (this.playAllSelected != selected) {
            this.playAllSelected = selected;
            if (this.view != null) {
                if (selected) {
                    this.view.showPlayAll();
                } else {
                    this.view.hidePlayAll();
                }
            }
        }
    }

    /**
     * Null or unchanged text is ignored, so play-all text can never be cleared through this
     * method.
     */
    public void setPlayAllText(String text) {
        if (text != null && !text.equals(this.playAllText)) {
            this.playAllText = text;
            if (view != null) {
                view.setPlayAllText(playAllText);
            }
        }
    }

    public void setPlayAllClickListener(SortableListView.PlayAllClickListener listener) {
        this.playAllClickListener = listener;
        if (view != null) {
            view.setPlayAllClickListener(this.playAllClickListener);
        }
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
        if (view != null) {
            view.setSortOptions(sortOptions);
        }
    }

    public void setSelectedSortIndex(int index) {
        this.selectedSortIndex = index;
        if (view != null) {
            view.setSelectedSortIndex(selectedSortIndex);
        }
    }

    public void setSortEnabled(boolean sortEnabled) {
        if (this.sortEnabled != sortEnabled) {
            this.sortEnabled = sortEnabled;
            updatePlayAllVisibility();
        }
    }

    /**
     * Shows the settings control only when sorting is enabled and sort options have been set;
     * before the view is captured this does nothing, and the first bind calls it again.
     */
    private void updatePlayAllVisibility() {
        if (view != null) {
            if (sortEnabled && sortOptions != null) {
                view.showSettings();
            } else {
                view.hideSettings();
            }
        }
    }

    public void setSettingsClickListener(SortableListView.SettingsClickListener settingsClickListener) {
        this.settingsClickListener = settingsClickListener;
    }

    /**
     * The first bind captures the holder's header view and replays every cached value into it; any
     * later bind only re-applies the play-all selection to that captured view.
     */
    private void bindPlayAllHeader(CellViewHolder cellViewHolder) {
        if (view == null) {
            view = (SortableListView) cellViewHolder.header;
            view.setSortOptions(sortOptions);
            view.setSelectedSortIndex(selectedSortIndex);
            view.setPlayAllText(playAllText);
            view.setPlayAllClickListener(playAllClickListener);

            updatePlayAllState();
            updatePlayAllVisibility();

            // Sort options and the settings listener are attached only if a settings listener was
            // set before this first bind; setting one later just stores it.
            if (settingsClickListener != null) {
                view.showSortOptions();
                view.setSettingsClickListener(settingsClickListener);
            }
        } else {
            updatePlayAllState();
        }
    }

    private void updatePlayAllState() {
        if (playAllSelected) {
            view.showPlayAll();
        } else {
            view.hidePlayAll();
        }
    }

    private CellViewHolder createPlayAllHeader(final ViewGroup parent) {
        // Inflated without attaching, because RecyclerView adds item views to the parent itself.
        final View playAllHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_view_play_all_header, parent, false);
        final CellViewHolder viewHolder = new CellViewHolder<>(playAllHeaderView, CellViewHolder.ViewType.PLAY_ALL_AND_SORT_BAR);
        // The root view is stored as the header so bindPlayAllHeader can cast it to
        // SortableListView; the layout's root must therefore implement that interface.
        viewHolder.header = viewHolder.itemView;
        return viewHolder;
    }
}
