/*
 * Binds a programme with its subtitle as the main line, a synopsis picked via ScreenInfo in H3,
 * and a duration line that carries the station only when built by withStation. The constructor is
 * private, so instances come from the two factories.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class ProgrammeStationBinder implements ComponentBinder<Programme> {
    /**
     * Passed to the programme's getSynopsis on every bind to pick the H3 text.
     */
    private ScreenInfo synopsisSettings;
    private boolean showStation;
    private final DurationFormatter durationFormatter;

    private ProgrammeStationBinder(ScreenInfo preferences, boolean iShowStation, DurationFormatter iDurationFormatter) {
        synopsisSettings = preferences;
        showStation = iShowStation;
        durationFormatter = iDurationFormatter;
    }

    @Override
    public void bind(ListScreenView cell, Programme programme) {
        cell.setH1(programme.getDisplaySubtitle());
        cell.setH3(programme.getSynopsis(synopsisSettings));
        if (programme.isBrandOrSeries()) {
            cell.showImageStackIcon();
        }
        // Playable programmes show the duration, joined with the station name when showStation is
        // set and the name is not empty.
        if (programme.isPlayable()) {
            cell.showEmpty();
            if (showStation) {
                cell.setH4(durationFormatter.formatDurationLabel(programme.getPlayVersionDuration(), programme.getStationName()));
            } else {
                cell.setH4(durationFormatter.formatDuration(programme.getPlayVersionDuration()));
            }
        } else {
            // Non-playable programmes without showStation make no H4 call, so the cell keeps its
            // earlier H4 text.
            if (showStation) {
                cell.setH4(TextPair.of(programme.getStationName()));
            }
        }
    }

    public static ProgrammeStationBinder withoutStation(ScreenInfo synopsisSettings, DurationFormatter durationFormatter) {
        return new ProgrammeStationBinder(synopsisSettings, false, durationFormatter);
    }

    public static ProgrammeStationBinder withStation(ScreenInfo synopsisSettings, DurationFormatter durationFormatter) {
        return new ProgrammeStationBinder(synopsisSettings, true, durationFormatter);
    }
}
