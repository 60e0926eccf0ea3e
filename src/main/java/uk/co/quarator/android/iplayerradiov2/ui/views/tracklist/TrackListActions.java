/*
 * Helper that walks through the rows a RecyclerView currently has bound and passes each row's
 * TrackItemController to a callback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.support.v7.widget.RecyclerView;

import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.TrackItemController;

public final class TrackListActions {
	public interface ItemControllerCallback {
		void onItemController(TrackItemController itemController);
	}

	/**
	 * Calls the callback for each item controller attached to a currently bound view holder.
	 */
	public static void forEachItemController(RecyclerView recyclerView, ItemControllerCallback callback) {
		// With no adapter set there are no rows, and the callback is never called.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemCount(); i++) {
				// This returns null for positions that are not laid out, so rows that are
				// off-screen or not yet bound are skipped.
				RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(i);
				if (viewHolder != null && viewHolder instanceof TrackListAdapter.TrackListViewHolder) {
					TrackListPresenter itemView = ((TrackListAdapter.TrackListViewHolder)viewHolder).getTrackListItemView();
					if (itemView != null) {
						// This is the object stored by the row's onItemSelected; it must be a
						// TrackItemController or null, otherwise the cast throws
						// ClassCastException.
						TrackItemController itemController = (TrackItemController)itemView.getTrack();
						if (itemController != null) {
							callback.onItemController(itemController);
						}
					}
				}
			}
		}
	}
}
