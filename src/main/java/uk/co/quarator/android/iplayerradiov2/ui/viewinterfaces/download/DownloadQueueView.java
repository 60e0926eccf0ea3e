/*
 * Contract for a scrollable download queue screen that shows completed-of-total progress, empty
 * and loading states, and forwards no-wifi taps to a listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;

public interface DownloadQueueView extends ScrollableListView {

    void showProgress(int completed, int total);

    void setDownloadItem(LoadingView loadingView);

    void showEmpty();

    /**
     * Overrides the inherited list callback; callers pass only the first removed position.
     */
    @Override
    void onItemsRemoved(int positionStart);

    void showLoading();

    void hideLoading();

    void refreshList();

    void setNoWifiClickedListener(TapListener noWifiClickedListener);

}
