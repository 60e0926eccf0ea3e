/*
 * Extends the station list with a local radio dial, error and empty states, a programme sub-view
 * and listeners for the see-all, local radio play, carousel item, visible station and station
 * focus events. Callers push state into the view and register listeners, two of whose types are
 * declared on HomeContentViewImpl rather than on this interface.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.home;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.HomeContentViewImpl;

public interface HomeStationsView extends StationListView {

    void showLocalRadioDial();

    void showLocalRadioFound(String stationName);

    void showError();

    void showEmpty();

    /**
     * showLocalRadioFinding and resetLocalRadio set the local radio dial separately from the error
     * and empty states.
     */
    void showLocalRadioFinding();

    void resetLocalRadio();

    void hideLocalRadioDial();

    void setSelected(int index);

    /**
     * Takes a Reloadable rather than a click-specific listener type, so the see-all action is
     * wired to whatever Reloadable exposes.
     */
    void setSeeAllLocalRadioClickedListener(Reloadable onClickListener);

    public void setLocalRadioPlayClickListener(TapListener localRadioPlayClickListener);

    ProgrammeView getProgrammeView();

    /**
     * The listener is typed to HomeProgrammeCellView, so carousel callbacks receive cells through
     * that interface.
     */
    void setCarouselViewLifecycleListener(ItemSelectedListener<HomeProgrammeCellView> carouselViewLifecycleListener);

    void setVisibleStationChangedListener(HomeContentViewImpl.VisibleStationListener visibleStationListener);

    void setStationFocusChangedListener(HomeContentViewImpl.StationFocusListener stationFocusListener);

    /**
     * Accessibility text for the station and the programme is set as plain strings, each through
     * its own call.
     */
    void setStationInfoForAccessibility(String accessibilityString);

    void setProgrammeInfoForAccessibility(String programmeMetadata);
}
