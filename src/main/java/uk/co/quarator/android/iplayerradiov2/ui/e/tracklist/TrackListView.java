/*
 * Declares how a track list view is driven: title, track count, on-air refresh, hiding, and the
 * delegates that receive item actions and see-all presses.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.tracklist;

public interface TrackListView {

	interface SeeAllListener {
		void onSeeAllPressed();
	}

	interface ItemControllerDelegate {
		void onItemAction(TrackListPresenter viewController, int touchIndex);
	}

	void setTrackCount(int trackCount);

	void setTitle(String string);

	void updateOnAirStatus();

	void hide();

	void setItemControllerDelegate(ItemControllerDelegate delegate);

	void setTrackListSeeAllPressedListener(SeeAllListener seeAllListener);
}
