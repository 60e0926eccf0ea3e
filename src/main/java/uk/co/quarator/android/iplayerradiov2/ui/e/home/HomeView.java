/*
 * Gathers the announcement and home stations contracts into one screen view and adds loading,
 * stations and failed-to-load states with a retry listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.home;

import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

/**
 * Combines announcements with the home stations view and adds a loading-spinner state.
 */
public interface HomeView extends AnnouncementView, HomeStationsView {

    void showLoadingSpinner();

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryTapped);

    /**
     * Returns the concrete FailedToLoadViewImpl, not the FailedToLoadView interface whose
     * RetryListener it uses.
     */
    FailedToLoadViewImpl getFailedToLoadView();

    void showStations();

    void showFailedToLoad();
}
