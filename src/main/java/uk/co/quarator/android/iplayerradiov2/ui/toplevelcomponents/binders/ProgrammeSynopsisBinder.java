/*
 * Binds a programme by subtitle or title, adds the synopsis header on large screens, and shows the
 * duration joined with date text from DateFormatter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.DateFormatter;

public class ProgrammeSynopsisBinder implements ComponentBinder<Programme> {
	private ScreenInfo preferences;
    private DurationFormatter durationFormatter;

	public ProgrammeSynopsisBinder(ScreenInfo preferences, DurationFormatter iDurationFormatter) {
		super();
		this.preferences = preferences;
        this.durationFormatter = iDurationFormatter;
	}

	@Override
	public void bind(ListScreenView cell, Programme model) {

        String subtitle = model.getDisplaySubtitle();
        if (subtitle != null && !subtitle.isEmpty()) {
            cell.setH1(subtitle);
        } else {
            cell.setH1(model.getDisplayTitle());
        }
        // Only large screens get the synopsis header, with an empty second argument; smaller
        // screens leave the header untouched.
        if (preferences.isLargeScreen()) {
            cell.setHeader(model.getSynopsis(preferences), "");
        }

        String availableStr = DateFormatter.formatDate(model);
        // If DateFormatter returns null or an empty string, formatDurationLabel yields the bare
        // duration.
        cell.setH4(durationFormatter.formatDurationLabel(model.getPlayVersionDuration(), availableStr));

		cell.showEmpty();
	}
}
