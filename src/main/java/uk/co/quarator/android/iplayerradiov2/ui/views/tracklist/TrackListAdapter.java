/*
 * RecyclerView adapter for a given number of track rows. It inflates one layout per row and leaves
 * filling each row to a binder callback. It holds no track data: the row count is set in the
 * constructor and capped by setMaxItems. On bind it passes the row's TrackListPresenter and its
 * position to the ItemEventListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;

public final class TrackListAdapter extends RecyclerView.Adapter {

    /**
     * Keeps the row's presenter next to its view, so both binding and TrackListActions can reach
     * it.
     */
    public static class TrackListViewHolder extends RecyclerView.ViewHolder {
        private TrackListPresenter trackListItemView;
        public TrackListViewHolder(TrackListPresenter trackListItemView, View itemView) {
            super(itemView);
            this.trackListItemView = trackListItemView;
        }

        public TrackListPresenter getTrackListItemView() {
            return trackListItemView;
        }
    }

    private ItemEventListener<TrackListPresenter> itemBinder;
    /**
     * The default means no cap, so getItemCount equals itemCount until setMaxItems is called.
     */
    private int maxItems = Integer.MAX_VALUE;
	private int layoutId;
	private int itemCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because every holder is created by createItemViewHolder.
        TrackListViewHolder viewHolder = (TrackListViewHolder) holder;
        bindItemView(viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public TrackListAdapter(int itemCount, int layoutId) {
		this.itemCount = itemCount;
		this.layoutId = layoutId;
	}

	public TrackListAdapter(int itemCount) {
		this(itemCount, R.layout.tracklist_item);
	}

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public TrackListViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        final View v;
        // The view type argument is ignored and every row uses layoutId, which must contain a
        // track_list_item view that implements TrackListItemHost, or the cast below fails.
        v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        TrackListItemHost trackListItemView = (TrackListItemHost) v.findViewById(R.id.track_list_item);
        return new TrackListViewHolder(trackListItemView.getTrackListItemView(), v);
    }

    public void bindItemView(TrackListViewHolder viewHolder, int position) {
        // setItemBinder must be called before the RecyclerView binds its first row.
        this.itemBinder.onItemEvent(viewHolder.getTrackListItemView(), position);
    }

    @Override
    public int getItemCount() {
        // For example, 12 tracks with maxItems 4 show 4 rows, and 3 tracks with the same cap show
        // 3 rows.
        return Math.min(itemCount, maxItems);
    }

    public void setItemBinder(ItemEventListener<TrackListPresenter> itemBinder){
        this.itemBinder = itemBinder;
    }
}
