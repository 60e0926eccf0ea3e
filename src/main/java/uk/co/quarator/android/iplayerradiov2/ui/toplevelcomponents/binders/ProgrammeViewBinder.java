/*
 * Fills a programme list cell with the display title in the first heading and the subtitle in the
 * third. The fourth heading depends on whether the programme is playable and on a station flag
 * fixed when the instance is made. The constructor is private, so instances come from withStation
 * or withoutStation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public final class ProgrammeViewBinder implements ComponentBinder<Programme> {

    /**
     * True makes H4 include the station name; it is set once per instance.
     */
    private boolean showStation;
    private DurationFormatter durationFormatter;

    private ProgrammeViewBinder(boolean showStation, DurationFormatter durationFormatter) {
        this.showStation = showStation;
        this.durationFormatter = durationFormatter;
    }

    public static ProgrammeViewBinder withStation(DurationFormatter durationFormatter) {
        return new ProgrammeViewBinder(true, durationFormatter);
    }

    public static ProgrammeViewBinder withoutStation(DurationFormatter durationFormatter) {
        return new ProgrammeViewBinder(false, durationFormatter);
    }

    @Override
    public void bind(ListScreenView view, Programme programme) {
        view.setH1(programme.getDisplayTitle());
        view.setH3(programme.getDisplaySubtitle());

        // A playable programme calls showEmpty and shows its duration, paired with the station
        // name when showStation is set. A programme that is not playable shows only the station
        // name when the flag is set, and otherwise leaves H4 unset.
        if (programme.isPlayable()) {
            view.showEmpty();
            if (showStation) {
                view.setH4(durationFormatter.formatDurationLabel(programme.getPlayVersionDuration(), programme.getStationName()));
            } else {
                view.setH4(durationFormatter.formatDuration(programme.getPlayVersionDuration()));
            }
        } else if (showStation) {
            view.setH4(TextPair.of(programme.getStationName()));
        }
    }
}
