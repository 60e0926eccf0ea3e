package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ComponentBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.DateFormatter;

/**
 * Binds an episode's title and its duration and date lines into a list cell.
 */
class EpisodeCellBinder implements ComponentBinder<PodcastEpisode> {
    private DurationFormatter playerTitleSource;
    private ScreenInfo settings;

    EpisodeCellBinder(DurationFormatter playerTitleSource, ScreenInfo settings) {
        this.playerTitleSource = playerTitleSource;
        this.settings = settings;
    }

    @Override
    public void bind(ListScreenView cell, PodcastEpisode episode) {
        // Cells are reused, so they are reset before the new episode's content is set.
        cell.reset();
        cell.setH1(episode.getEpisodeTitle());
        // (No line preparation is called for: the cell's text panel fits its lines on each layout
        // pass.)
        // The multi-line duration format is chosen only on a small tablet held in portrait; every
        // other layout gets the single label.
        if (settings.isSmallTablet() && settings.isPortrait()) {
            cell.setH4(playerTitleSource.formatMultilineDuration(episode.getDurationInMillis(), DateFormatter.formatDate(episode)));
        } else {
            cell.setH4(playerTitleSource.formatDurationLabel(episode.getDurationInMillis(), DateFormatter.formatDate(episode)));
        }
    }

}
