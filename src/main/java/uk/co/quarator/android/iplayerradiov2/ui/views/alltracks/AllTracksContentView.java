/*
 * Declares the operations a screen needs to switch an all-tracks page between loading, loaded and
 * failed states and to reach its list and error views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alltracks;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public interface AllTracksContentView extends EventTarget {

    void showContent();

    void showLoading();

    void showFailedToLoad();

    AllTracksListView getAllTracksListView();

    FailedToLoadViewImpl getFailedToLoadView();

    /**
     * The retry listener is meant for the failed-to-load view returned by getFailedToLoadView.
     */
    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener);

}
