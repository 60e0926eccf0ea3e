/*
 * Contract for promo content that switches between loading and content states. It exposes the same
 * sub-views as the programme page: hero cell, clips, more episodes, series and track list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;

public interface PromoViews {

    void showPromoLoading();

    void showPromoContent();

    ModuleView getClipsView();

    SynopsisView getHeroCellView();

    ModuleView getMoreEpisodesView();

    ModuleView getSeriesView();

    TrackListView getTrackListView();
}
