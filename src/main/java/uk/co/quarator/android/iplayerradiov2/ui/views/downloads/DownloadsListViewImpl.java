/*
 * Container for the downloads screen that passes list operations on to its
 * DownloadsRecyclerViewImpl child and controls that child's header cell. Loading, empty and
 * hide-loading each store a listener on the recycler that decides what the header shows the next
 * time it is bound. The first two then call refresh so the rebind happens at once. The no-wifi tap
 * listener is held here and handed to the header only when the empty state binds it. Deletion is
 * confirmed through a dialog whose answer goes back to a LoadingView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadQueueView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.NoWifiView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class DownloadsListViewImpl extends RelativeLayout implements DownloadQueueView {

    /**
     * Assigned in onFinishInflate, so it is null until the layout is inflated; any method that
     * uses it must not run before that.
     */
    private DownloadsRecyclerViewImpl recyclerView;
    private TapListener noWifiClickListener;

    public DownloadsListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadsListViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child exists only once the layout XML has been inflated, which is why it is looked
        // up here and not in the constructor.
        recyclerView = (DownloadsRecyclerViewImpl) findViewById(R.id.downloads_recycler_view);
    }

    @Override
    public void showProgress(int fromPositionReference, int toPositionReference) {
        // Callers pass position references, which toAdapterIndex maps to adapter positions; these
        // can differ when header cells come before the items. The move is then reported to the
        // adapter, which moves the row from one slot to the other.
        PlayAllAdapter adapter = getAdapter();
        int from = adapter.toAdapterIndex(fromPositionReference);
        int to = adapter.toAdapterIndex(toPositionReference);
        adapter.notifyItemMoved(from, to);
    }

    public void showUpsell() {
        // Fades the upsell view in and takes the list out of layout; nothing in this class makes
        // the list visible again.
        ViewUtils.fadeIn(findViewById(R.id.download_upsell));
        recyclerView.setVisibility(GONE);
    }

    @Override
    public void setListViewTopPadding(int listViewTopPadding) {
        recyclerView.setListViewTopPadding(listViewTopPadding);
    }

    @Override
    public void refreshList() {
        recyclerView.refresh();
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToTop();
    }

    @Override
    public void setCurrentViewAtCenter(int position) {
        recyclerView.setCurrentViewAtCenter(position);
    }

    @Override
    public void setHasPlayAll(boolean hasPlayAll) {
        recyclerView.setHasPlayAll(hasPlayAll);
    }

    @Override
    public void setHasPlayAllAndSortBar(boolean hasPlayAllAndSortBar) {
        recyclerView.setHasPlayAllAndSortBar(hasPlayAllAndSortBar);
    }

    @Override
    public void setPlayAllClickListener(SortableListView.PlayAllClickListener playAllClickListener) {
        recyclerView.setPlayAllClickListener(playAllClickListener);
    }

    @Override
    public void setSortOptions(List<SortOption> sortOptions) {
        recyclerView.setSortOptions(sortOptions);
    }

    @Override
    public void setSelectedSortIndex(int selectedSortOption) {
        recyclerView.setSelectedSortIndex(selectedSortOption);
    }

    @Override
    public void setHasSortOptions(boolean hasSortOptions) {
        recyclerView.setHasSortOptions(hasSortOptions);
    }

    @Override
    public void setSettingsClickListener(SortableListView.SettingsClickListener settingsClickListener) {
        recyclerView.setSettingsClickListener(settingsClickListener);
    }

    @Override
    public void setScrollListener(ScrollableListView.ScrollListener scrollListener) {
        recyclerView.setScrollListener(scrollListener);
    }

    @Override
    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    @Override
    public void showLoading() {
        // The header is switched on and the listener replaced before refresh. The rebind that
        // refresh triggers therefore finds the header present and runs this listener, which shows
        // the full-storage message.
        recyclerView.showHeader();
        recyclerView.setOnHeaderWillAppearListener(new HeaderAwareView.HeaderWillAppearListener<NoWifiView>() {
            @Override
            public void onHeaderWillAppear(NoWifiView headerView) {
                headerView.showFullStorageWarning();
            }
        });
        recyclerView.refresh();
    }

    @Override
    public void showEmpty() {
        // Same order of steps as showLoading, but the header gets the no-wifi message. The tap
        // listener is copied into the header only at bind time, so one set later through
        // setNoWifiClickedListener reaches the header on the next bind.
        recyclerView.showHeader();
        recyclerView.setOnHeaderWillAppearListener(new HeaderAwareView.HeaderWillAppearListener<NoWifiView>() {
            @Override
            public void onHeaderWillAppear(NoWifiView headerView) {
                headerView.setNoWifiClickListener(noWifiClickListener);
                headerView.showNoWifiWarning();
            }
        });
        recyclerView.refresh();
    }

    @Override
    public void showLoadingMore() {

    }

    @Override
    public void hideLoadingMore() {

    }

    @Override
    public void showEnd() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setOnViewScrollListener(PagedListView.ViewScrollListener viewScrollListener) {

    }

    @Override
    public void hideLoading() {
        // Hides the header and stores a hide-warning listener but does not call refresh, so that
        // listener runs only when the adapter binds the header again.
        recyclerView.hideHeader();
        recyclerView.setOnHeaderWillAppearListener(new HeaderAwareView.HeaderWillAppearListener<NoWifiView>() {
            @Override
            public void onHeaderWillAppear(NoWifiView headerView) {
                headerView.hideWarning();
            }
        });
    }

    @Override
    public void setNoWifiClickedListener(TapListener noWifiClickListener) {
        // Kept here because the header cell is built and bound by the adapter; showEmpty passes it
        // on when the header is bound.
        this.noWifiClickListener = noWifiClickListener;
    }

    /**
     * Shows a delete confirmation dialog built from this view's context; the listener gets either
     * show (delete) or hide (cancel), and neither one if the dialog is dismissed another way.
     */
    @Override
    public void setDownloadItem(final LoadingView listener) {
        // Each call builds and shows a new dialog, so two calls in a row put up two dialogs.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.alert_dialog_downloads_message)
                .setPositiveButton(R.string.alert_dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.show();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.hide();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onItemsRemoved(int position) {
        recyclerView.onItemsRemoved(position);
    }

    @Override
    public void setOnBindViewListener(PagedListView.BindViewListener<ListScreenView> bindViewListener) {
        recyclerView.setOnBindViewListener(bindViewListener);
    }

    @Override
    public void setTotalCount(int availableItemCount) {
        recyclerView.setTotalCount(availableItemCount);
    }

    @Override
    public void setCurrentCount(int size) {
        recyclerView.setCurrentCount(size);
    }

    @Override
    public void onItemsInserted(int onDemandRequestSize) {
        recyclerView.onItemsInserted(onDemandRequestSize);
    }

    private PlayAllAdapter getAdapter() {
        // The cast assumes the recycler's adapter is a PlayAllAdapter; any other adapter type
        // throws ClassCastException here.
        return (PlayAllAdapter) recyclerView.getAdapter();
    }
}
