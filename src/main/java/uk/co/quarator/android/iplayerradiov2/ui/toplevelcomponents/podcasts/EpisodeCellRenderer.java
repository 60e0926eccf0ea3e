/*
 * Fills one list cell for a podcast episode: the title goes in the first heading, and a label
 * built by the DurationFormatter from the length in milliseconds and the formatted date goes in
 * the fourth, in its multiline form only on a small tablet in portrait.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ComponentBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.DateFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

class EpisodeCellRenderer implements ComponentBinder<PodcastEpisode> {
    private DurationFormatter episodeTitleSource;
    private ScreenInfo settings;

    EpisodeCellRenderer(DurationFormatter episodeTitleSource, ScreenInfo settings) {
        this.episodeTitleSource = episodeTitleSource;
        this.settings = settings;
    }

    @Override
    public void bind(ListScreenView view, PodcastEpisode data) {
        // Reset runs first so nothing from an earlier bind stays on the cell.
        view.reset();
        view.setH1(data.getEpisodeTitle());
        view.showEmpty();

        // Both checks must hold, so a small tablet in landscape or a larger device in portrait
        // gets the single-line label.
        if (settings.isSmallTablet() && settings.isPortrait()) {
            view.setH4(episodeTitleSource.formatMultilineDuration(data.getDurationInMillis(), DateFormatter.formatDate(data)));
        } else {
            view.setH4(episodeTitleSource.formatDurationLabel(data.getDurationInMillis(), DateFormatter.formatDate(data)));
        }
    }
}
