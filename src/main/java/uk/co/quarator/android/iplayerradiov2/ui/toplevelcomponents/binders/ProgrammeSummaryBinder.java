/*
 * Binds a programme with title and subtitle, and a line that is the station alone for brands or
 * series, otherwise duration plus station.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public final class ProgrammeSummaryBinder implements ComponentBinder<Programme> {

    private DurationFormatter durationFormatter;

    public ProgrammeSummaryBinder(DurationFormatter iDurationFormatter) {
        durationFormatter = iDurationFormatter;
    }

    @Override
    public void bind(ListScreenView cell, Programme model) {
        cell.setH1(model.getDisplayTitle());
        cell.setH2(model.getDisplaySubtitle());
        TextPair text;
        // Brands and series show only the station with a stack icon; other programmes call
        // showEmpty and get the duration joined with the station, or the bare duration when the
        // station name is empty.
        if (model.isBrandOrSeries()) {
            text = TextPair.of(model.getStationName());
            cell.showImageStackIcon();
        } else {
            text = durationFormatter.formatDurationLabel(model.getPlayVersionDuration(), model.getStationName());
            cell.showEmpty();
        }
        cell.setH4(text);
    }
}
