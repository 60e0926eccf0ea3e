/*
 * Declares a load-failure view that can be shown and that reports retry and go-to-downloads clicks
 * through two listener interfaces.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.error;

public interface FailedToLoadView {

    void show();
    
    void setGoToDownloadsClickListener(GoToDownloadsListener listener);

    void setRetryClickListener(RetryListener listener);

    interface GoToDownloadsListener {

        void onGoToDownloads();
    }

    interface RetryListener {

        void onRetry();
    }
}
