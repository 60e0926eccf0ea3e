/*
 * Binds a programme by its episode subtitle, falling back to the title, with a plain duration line
 * and no station.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

public final class ProgrammeSubtitleBinder implements ComponentBinder<Programme> {
    private DurationFormatter durationFormatter;

    public ProgrammeSubtitleBinder(DurationFormatter iDurationFormatter) {
        durationFormatter = iDurationFormatter;
    }

    @Override
    public void bind(ListScreenView cell, Programme programme) {
        String subtitle = programme.getDisplaySubtitle();
        // A null or empty subtitle uses the display title instead, so H1 does not show a blank
        // subtitle.
        if (subtitle!=null && !subtitle.isEmpty()) {
            cell.setH1(subtitle);
        } else {
            cell.setH1(programme.getDisplayTitle());
        }
        cell.showEmpty();
        cell.setH4(durationFormatter.formatDuration(programme.getPlayVersionDuration()));
    }
}
