/*
 * RecyclerView for the downloads list whose first cell is a warning header built here, while item
 * and footer cells come from the generic cell adapter. wrapAdapter puts a HeaderAdapter between
 * the two. It inflates the header and, each time the header is bound, hands it to the listener
 * last stored by setOnHeaderWillAppearListener. showHeader and hideHeader switch that header
 * through the adapter's play-all-and-sort-bar flag, and refresh forces a full rebind so a newly
 * stored listener takes effect.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.NoWifiView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.CellAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.CellViewHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListRecyclerViewImpl;

public final class DownloadsRecyclerViewImpl extends GenericListRecyclerViewImpl<NoWifiView> {

    /**
     * Read on every header bind without a null check, so it must be set before the header is first
     * bound.
     */
    private HeaderAwareView.HeaderWillAppearListener<NoWifiView> headerAppearListener;

    public DownloadsRecyclerViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownloadsRecyclerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setSettingsClickListener(SortableListView.SettingsClickListener settingsClickListener) {
        adapter.setSettingsClickListener(settingsClickListener);
    }

    @Override
    protected PlayAllAdapter.CellDelegate<CellViewHolder<NoWifiView>> wrapAdapter(CellAdapter<NoWifiView> adapter) {
        // The base class calls this to insert the delegate; every call except the header ones is
        // forwarded unchanged to the wrapped adapter.
        return new HeaderAdapter(adapter);
    }

    public void showHeader() {
        // The warning header uses the play-all-and-sort-bar slot, so setting that flag is what
        // makes the header cell appear.
        adapter.setHasPlayAllAndSortBar(true);
    }

    public void hideHeader() {
        adapter.setHasPlayAllAndSortBar(false);
    }

    /**
     * Rebinds every cell, the header included.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setOnHeaderWillAppearListener(HeaderAwareView.HeaderWillAppearListener<NoWifiView> headerWillAppearListener) {
        this.headerAppearListener = headerWillAppearListener;
    }

    // Builds the warning header itself and hands all other cells to the wrapped adapter.
    private class HeaderAdapter implements PlayAllAdapter.CellDelegate<CellViewHolder<NoWifiView>> {

        private CellAdapter<NoWifiView> delegate;

        public HeaderAdapter(CellAdapter<NoWifiView> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CellViewHolder<NoWifiView> createHeader(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_list_header_view, parent, false);
            CellViewHolder<NoWifiView> viewHolder = new CellViewHolder<NoWifiView>(view, CellViewHolder.ViewType.HEADER);
            // The root of the inflated layout is cast to NoWifiView, so it must implement that
            // interface or this cast throws.
            viewHolder.header = (NoWifiView) viewHolder.itemView;
            return viewHolder;
        }

        @Override
        public CellViewHolder<NoWifiView> createFooter(ViewGroup parent) {
            return delegate.createFooter(parent);
        }

        @Override
        public CellViewHolder<NoWifiView> createItem(ViewGroup parent) {
            return delegate.createItem(parent);
        }

        @Override
        public void bindItem(CellViewHolder<NoWifiView> viewHolder, int position) {
            delegate.bindItem(viewHolder, position);
        }

        @Override
        public void bindFooter(CellViewHolder<NoWifiView> viewHolder) {
            delegate.bindFooter(viewHolder);
        }

        @Override
        public void bindHeader(CellViewHolder<NoWifiView> holder) {
            // Binding sets no content of its own: the current listener, which shows one warning or
            // hides it, is the whole bind. Each rebind therefore repeats the last state that was
            // requested.
            headerAppearListener.onHeaderWillAppear(holder.header);
        }

        @Override
        public void onViewAttached(CellViewHolder<NoWifiView> viewHolder) {
            delegate.onViewAttached(viewHolder);
        }
    }
}
