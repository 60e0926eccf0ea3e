/*
 * Holds one row of the list as a RecyclerView view holder with a fixed ViewType and a long stamp.
 * The static factories inflate the right layout for items and loading footers. For items they also
 * store the root view as cell. Other code fills the header field, as PlayAllAdapter and
 * TitledListViewImpl do. The stamp starts at NO_ID until setStamp is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.Stamped;

public final class CellViewHolder<HEADER_VIEW_TYPE> extends RecyclerView.ViewHolder implements Stamped {

    public static long NO_ID = -1;

    public enum ViewType { HEADER, ITEM, FOOTER, PLAY_ALL_AND_SORT_BAR; }

    public ListScreenView cell;
    /**
     * Left null by both factories here; header-producing code sets it to the view that the bind
     * step reads.
     */
    public HEADER_VIEW_TYPE header;
    public final ViewType type;
    private long id = NO_ID;

    public CellViewHolder(final View itemView, final ViewType type) {
        super(itemView);
        this.type = type;
    }

    /**
     * Picks the vertical or horizontal cell layout by orientation and throws
     * UnsupportedOperationException for any other mode.
     */
    public static <HEADER_VIEW_TYPE> CellViewHolder<HEADER_VIEW_TYPE> createItem(final ViewGroup parent, final ListScreenView.OrientationMode orientationMode) {
        final CellViewHolder viewHolder;
        switch(orientationMode) {
        case VERTICAL:
            viewHolder = createView(parent, R.layout.generic_vertical_cell_list_item_view, ViewType.ITEM);
            break;
        case HORIZONTAL:
            viewHolder = createView(parent, R.layout.generic_horizontal_cell_list_item_view, ViewType.ITEM);
            break;
        default:
            throw new UnsupportedOperationException("Need to define a layout for " + orientationMode.name().toLowerCase() + "style");
        }
        // The cast requires each item layout's root view to implement ListScreenView.
        viewHolder.cell = (ListScreenView) viewHolder.itemView;
        return viewHolder;
    }

    public static <HEADER_VIEW_TYPE> CellViewHolder<HEADER_VIEW_TYPE> createFooter(final ViewGroup parent) {
        // Footer holders get no cell, so code that reads cell must first check that the type is
        // not FOOTER.
        return createView(parent, R.layout.generic_list_view_more_loading_spinner, ViewType.FOOTER);
    }

    private static <HEADER_VIEW_TYPE> CellViewHolder<HEADER_VIEW_TYPE> createView(final ViewGroup parent, final int layoutResourceId, final ViewType type) {
        final View cellView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new CellViewHolder(cellView, type);
    }

    @Override
    public void setStamp(long id) {
        this.id = id;
    }

    @Override
    public long getStamp() {
        return id;
    }
}
