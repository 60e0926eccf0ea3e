/*
 * Supplies list-item and loading-footer view holders to PlayAllAdapter and rejects header requests
 * by throwing. Item holders use the layout chosen by sortOptionsDelegate. On bind, the holder and
 * position go to itemViewTypeProvider, and the returned position view is handed with the cell to
 * headerListener. PlayAllAdapter requests the footer holder for its playAllPosition slot. When
 * that holder is attached, footerListener is notified.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapter.PlayAllAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.SlotPool;

/**
 * Cell delegate that creates list item and loading footer views; headers are not supported.
 * @param <HEADER_VIEW_TYPE> type of the header view held by the view holders
 */
public class CellAdapter<HEADER_VIEW_TYPE> implements PlayAllAdapter.CellDelegate<CellViewHolder<HEADER_VIEW_TYPE>> {

    private final ListScreenView.OrientationMode sortOptionsDelegate;
    private final SlotPool itemViewTypeProvider;
    private PagedListView.BindViewListener<ListScreenView> headerListener;
    private PagedListView.ViewScrollListener footerListener;

    public CellAdapter(ListScreenView.OrientationMode sortOptionsDelegate, SlotPool itemViewTypeProvider, PagedListView.BindViewListener<ListScreenView> headerListener, PagedListView.ViewScrollListener footerListener) {
        this.sortOptionsDelegate = sortOptionsDelegate;
        this.itemViewTypeProvider = itemViewTypeProvider;
        this.headerListener = headerListener;
        this.footerListener = footerListener;
    }

    @Override
    public CellViewHolder<HEADER_VIEW_TYPE> createItem(ViewGroup parent) {
        return CellViewHolder.createItem(parent, sortOptionsDelegate);
    }

    @Override
    public CellViewHolder<HEADER_VIEW_TYPE> createHeader(ViewGroup parent) {
        throw new UnsupportedOperationException("Cannot show header with this adapter");
    }

    @Override
    public CellViewHolder<HEADER_VIEW_TYPE> createFooter(ViewGroup parent) {
        return  CellViewHolder.createFooter(parent);
    }


    @Override
    public void bindItem(CellViewHolder cellViewHolder, int position) {
        // The pool gives back the position view for this holder and position, and that view is
        // passed on together with the holder's cell.
        ListPositionView positionView = itemViewTypeProvider.acquire(cellViewHolder, position);
        if(headerListener != null) {
            headerListener.onBindView(cellViewHolder.cell, positionView);
        }
    }

    @Override
    public void bindHeader(CellViewHolder cellViewHolder) {
        throw new UnsupportedOperationException("Cannot show header with this adapter");
    }

    /**
     * The loading footer has no data to show, so binding leaves it as inflated.
     */
    @Override
    public void bindFooter(CellViewHolder cellViewHolder) {

    }

    @Override
    public void onViewAttached(CellViewHolder cellViewHolder) {
        // an attached loading footer means the end of the list was reached
        if (cellViewHolder.type == CellViewHolder.ViewType.FOOTER) {
            // No null check here, so footerListener must be non-null whenever a footer can be
            // attached.
            footerListener.onScrolled();
        }
    }
}
