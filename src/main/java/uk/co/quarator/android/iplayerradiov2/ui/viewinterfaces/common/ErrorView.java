/*
 * Lets callers show or hide a failed-to-load state and register the listener its retry action
 * reports to.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public interface ErrorView {
    void showError();
    void hideError();
    void setRetryClickListener(FailedToLoadView.RetryListener retryClickListener);
}
