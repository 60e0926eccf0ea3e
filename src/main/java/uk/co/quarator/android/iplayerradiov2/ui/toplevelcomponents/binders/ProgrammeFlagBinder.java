/*
 * Binds a programme with its title, its subtitle in H3 and a duration line, adding the station to
 * that line only when built by withStation. The constructor is private, so instances come from the
 * two factories.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class ProgrammeFlagBinder implements ComponentBinder<Programme> {

    private boolean showStation;
    private DurationFormatter durationFormatter;

    private ProgrammeFlagBinder(boolean iShowStation, DurationFormatter iDurationFormatter) {
        showStation = iShowStation;
        durationFormatter = iDurationFormatter;
    }

    @Override
    public void bind(ListScreenView cell, Programme programme) {
        cell.setH1(programme.getDisplayTitle());
        cell.setH3(programme.getDisplaySubtitle());
        if (programme.isBrandOrSeries()) {
            cell.showImageStackIcon();
        }
        // Playable programmes get the duration, joined with the station name when showStation is
        // set; an empty station name leaves the bare duration.
        if (programme.isPlayable()) {
            cell.showEmpty();
            if (showStation) {
                cell.setH4(durationFormatter.formatDurationLabel(programme.getPlayVersionDuration(), programme.getStationName()));
            } else {
                cell.setH4(durationFormatter.formatDuration(programme.getPlayVersionDuration()));
            }
        } else {
            // Non-playable programmes get the station name alone, or with withoutStation no H4
            // call at all, so the cell keeps its earlier H4 text.
            if (showStation) {
                cell.setH4(TextPair.of(programme.getStationName()));
            }
        }
    }

    public static ProgrammeFlagBinder withoutStation(DurationFormatter durationFormatter) {
        return new ProgrammeFlagBinder(false, durationFormatter);
    }

    public static ProgrammeFlagBinder withStation(DurationFormatter durationFormatter) {
        return new ProgrammeFlagBinder(true, durationFormatter);
    }
}
