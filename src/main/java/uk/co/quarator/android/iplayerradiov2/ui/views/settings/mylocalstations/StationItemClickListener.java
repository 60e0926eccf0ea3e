/*
 * Handles a row tap by flipping isLocal on the item at that position in the view's stationItems.
 * It then passes the position and the new value to the view's localStationCheckListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;

/**
 * A tap on a station row turns it into a local station or back, and reports the change.
 */
final class StationItemClickListener implements StationListAdapter.ItemClickListener {

    private final MyLocalStationsSettingsViewImpl view;

    StationItemClickListener(MyLocalStationsSettingsViewImpl view) {
        this.view = view;
    }

    @Override
    public void onItemClicked(int position) {
        LocalStationsView.LocalStationItem item = view.stationItems.get(position);
        item.isLocal = !item.isLocal;
        // The listener field is read on each tap and must not be null.
        view.localStationCheckListener.onStationChecked(position, item.isLocal);
    }
}
