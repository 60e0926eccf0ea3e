/*
 * Outer home screen that switches between a loading spinner, the station content and a failure
 * view, and hosts an announcement banner. Almost every station, dial, accessibility and local
 * radio call is forwarded unchanged to the HomeContentViewImpl found in its layout, so callers
 * work with one HomeView while the content view keeps the station state. showStations and
 * showFailedToLoad both cross-fade away from the spinner that showLoadingSpinner made visible.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeLoader;
import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.ProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.StationListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.servicestatus.ServiceStatusViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class HomeViewImpl extends RelativeLayout implements HomeView {

    private final FailedToLoadViewImpl failedToLoadView;
    private final ProgressBar loadingSpinner;
    private final HomeContentViewImpl contentView;
    private final ServiceStatusViewImpl announcementView;

    public HomeViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated children belong to this layout and the lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.m_all_stations_view, this, true);
        contentView = (HomeContentViewImpl) findViewById(R.id.all_stations_content_view_imp);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        loadingSpinner = (ProgressBar) findViewById(R.id.episode_view_loading_spinner);
        announcementView = (ServiceStatusViewImpl) findViewById(R.id.user_announcement_view);
    }

    /**
     * Shows the spinner and hides both the content and the failure view.
     */
    @Override
    public void showLoadingSpinner() {
        loadingSpinner.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        failedToLoadView.setVisibility(GONE);
    }

    @Override
    public void showStations() {
        // Only the spinner and the content view take part in the cross-fade; the failure view
        // keeps its current visibility.
        ViewUtils.crossFade(loadingSpinner, contentView);
    }

    @Override
    public void showFailedToLoad() {
        // Only the spinner and the failure view take part; the content view keeps its current
        // visibility.
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public void setOnRetryClickerListener(final FailedToLoadView.RetryListener listener) {
        failedToLoadView.setRetryClickListener(listener);
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override
    public ProgrammeView getProgrammeView() {
        // The same controller object the content view uses, so show and hide calls on it affect
        // the carousel's programme views directly.
        return contentView.getProgrammeView();
    }

    @Override
    public void setCarouselViewLifecycleListener(final ItemSelectedListener<HomeProgrammeCellView> listener) {
        // The content view keeps the listener and applies it to any station adapter it builds
        // later.
        contentView.setCarouselViewLifecycleListener(listener);
    }

    @Override
    public void setVisibleStationChangedListener(final HomeContentViewImpl.VisibleStationListener listener) {
        contentView.setVisibleStationChangedListener(listener);
    }

    @Override
    public void setProgrammeInfoForAccessibility(final String programmeInfo) {
        contentView.setProgrammeInfoForAccessibility(programmeInfo);
    }

    @Override
    public void setStationInfoForAccessibility(final String stationInfo) {
        contentView.setStationInfoForAccessibility(stationInfo);
    }

    @Override
    public void setLocalRadioPlayClickListener(final TapListener listener) {
        contentView.setLocalRadioPlayClickListener(listener);
    }

    @Override
    public void showLocalRadioDial() {
        contentView.showLocalRadioDial();
    }

    @Override
    public void setSelected(final int index) {
        // The content view applies the index to the scroller now, or when setItems next builds
        // one.
        contentView.setSelected(index);
    }

    @Override
    public void setSeeAllLocalRadioClickedListener(final Reloadable listener) {
        contentView.setSeeAllLocalRadioClickedListener(listener);

    }

    @Override
    public void showLocalRadioFinding() {
        contentView.showLocalRadioFinding();
    }

    @Override
    public void resetLocalRadio() {
        contentView.resetLocalRadio();
    }

    @Override
    public void hideLocalRadioDial() {
        contentView.hideLocalRadioDial();
    }

    @Override
    public void setStationFocusChangedListener(final HomeContentViewImpl.StationFocusListener listener) {
        contentView.setStationFocusChangedListener(listener);
    }

    @Override
    public void setOnStationClickListener(final StationListView.StationItemClickListener listener) {
        contentView.setOnStationClickListener(listener);
    }

    @Override
    public void setOnStationPlayClickListener(final StationListView.StationPlayClickListener listener) {
        contentView.setOnStationPlayClickListener(listener);
    }

    @Override
    public void setStationImageProvider(final ProgrammeLoader loader) {
        contentView.setStationImageProvider(loader);
    }

    @Override
    public void setItems(final List<PageType> stations) {
        // The content view creates new adapters and a new scroller for this list on every call.
        contentView.setItems(stations);
    }

    @Override
    public void clearStations() {
        // In the content view this only schedules a redraw; the station list itself is kept.
        contentView.clearStations();
    }

    @Override
    public void showError() {
        // Hides the local radio play button and refreshes the accessibility label.
        contentView.showError();
    }

    @Override
    public void showEmpty() {
        contentView.showEmpty();
    }

    @Override
    public void showLocalRadioFound(final String title) {
        // The title is passed to the local radio dial, which also supplies the accessibility label
        // for the last station.
        contentView.showLocalRadioFound(title);
    }

    @Override
    public void setUserAnnouncement(final String message) {
        // The banner is made visible before its text is set; no method here hides it again.
        announcementView.setVisibility(VISIBLE);
        announcementView.setUserAnnouncement(message);

    }

    @Override
    public void showAnnouncement(final String message, final AnnouncementView.AnnouncementDismissListener dismissListener) {
        announcementView.setVisibility(VISIBLE);
        // Visibility is set here; dismissing is left to the banner and the listener passed to it.
        announcementView.showAnnouncement(message, dismissListener);
    }

}
