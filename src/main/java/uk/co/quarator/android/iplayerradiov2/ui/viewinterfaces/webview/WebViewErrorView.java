/*
 * Contract for a modal web view with an error state. It loads a URL or reloads, sets its title,
 * and reports close, retry and web view events to separate listeners. Its failed-to-load view is
 * exposed for direct use.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;

public interface WebViewErrorView {

    FailedToLoadViewImpl getFailedToLoadView();

    void setOnCloseListener(WebViewCloseListener webViewCloseListener);

    void setRetryClickListener(FailedToLoadView.RetryListener retryListener);

    void loadUrl(String url);

    void setWebViewEventListener(WebViewEventListener webViewEventListener);

    void setTitle(String failedToOpenMessage);

    void reload();

    interface WebViewCloseListener {
        void onWebViewClosed();
    }
}
