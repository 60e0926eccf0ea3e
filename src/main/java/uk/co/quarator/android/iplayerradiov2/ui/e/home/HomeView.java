package uk.co.quarator.android.iplayerradiov2.ui.e.home;

import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

/**
 * Combines announcements with the home stations view and adds a no-connection state.
 */
public interface HomeView extends AnnouncementView, HomeStationsView {

    void showNoConnection();

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryTapped);

    FailedToLoadViewImpl getFailedToLoadView();

    /**
     * Separate from the inherited showEmpty.
     */
    void showStationsEmpty();

    void refreshStations();
}
