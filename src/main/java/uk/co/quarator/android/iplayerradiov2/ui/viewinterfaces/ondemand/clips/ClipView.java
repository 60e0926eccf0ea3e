/*
 * A clip page toggles between its content and a failed-to-load view. Both child views can be
 * fetched, and the retry listener is set through the page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

/**
 * Clip page: its content, or a failed-to-load view with retry.
 */
public interface ClipView {

    ClipsContentView getClipsContentView();

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryClickListener);

    void showFailedToLoad();

    void hideFailedToLoad();

    /**
     * Shows the content with its spinner, as loading follows.
     */
    void showContent();

    FailedToLoadView getFailedToLoadView();
}
