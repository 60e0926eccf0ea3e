/*
 * Supplies the time labels for broadcast cells by inserting the given date text into either the
 * past-schedule or the future-schedule string resource.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.content.res.Resources;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.BroadcastCellPresenter;

public final class ScheduleLabelFormatter implements BroadcastCellPresenter.BroadcastTimeLabels {

    private Resources resources;

    public ScheduleLabelFormatter(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String pastLabel(final String date) {
        // The date string is passed as the format argument of the resource text.
        return resources.getString(R.string.schedule_past, date);
    }

    @Override
    public String futureLabel(final String date) {
        return resources.getString(R.string.schedule_future, date);
    }
}
