/*
 * Implemented by a row view so the adapter can get the presenter that drives that row.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;

public interface TrackListItemHost {
	TrackListPresenter getTrackListItemView();
}
