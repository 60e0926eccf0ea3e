/*
 * Wraps a retry listener and is tied to one clip page. Both arguments are required, since onRetry
 * calls each of them without a check.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

/**
 * Retry on a clip page: the content comes back with its spinner, then the listener reloads.
 */
final class RetryClickHandler implements FailedToLoadView.RetryListener {

    private final ClipViewImpl view;
    private final FailedToLoadView.RetryListener listener;

    RetryClickHandler(ClipViewImpl view, FailedToLoadView.RetryListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onRetry() {
        // Order matters: the page switches back to its content before the reload starts.
        view.showContent();
        listener.onRetry();
    }
}
