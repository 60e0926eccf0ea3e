/*
 * Forwards an AdapterView row click to the panel's stationSelectedListener as the row position,
 * read at click time. The row view and id are ignored, and nothing happens while no listener is
 * set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the position of the chosen row to the panel's station listener, if one is set.
 */
final class StationItemClickListener implements AdapterView.OnItemClickListener {

    private final AllLocalRadioStationsViewImpl view;

    StationItemClickListener(AllLocalRadioStationsViewImpl view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (view.stationSelectedListener != null) {
            view.stationSelectedListener.onLocalRadioStationSelected(position);
        }
    }
}
