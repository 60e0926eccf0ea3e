/*
 * Contract for a programme page that can be shown or hidden and that exposes its sub-views. These
 * are the hero cell, three ModuleView sections for clips, more episodes and series, and a track
 * list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;

public interface ProgrammePageViews {

    void showProgrammePage();

    void hideProgrammePage();

    ModuleView getClipsView();

    SynopsisView getHeroCellView();

    ModuleView getMoreEpisodesView();

    ModuleView getSeriesView();

    TrackListView getTrackListView();
}
