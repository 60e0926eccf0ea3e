/*
 * Drives a web view that shows the configured feedback page and turns one custom URL into a
 * send-and-close action. bindView stores the view, pushes any listeners already set, hooks up
 * retry and the nested failed-to-load view, then loads the page; each retry runs loadFeedback
 * again. Listeners set before a view exists are kept in fields and applied at bind time, while
 * ones set later are pushed straight to the bound view. The FeedbackSender is read at load time to
 * receive the feedback data and at intercept time to send it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.feedback;

import uk.co.quarator.android.iplayerradiov2.model.FeedbackPage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview.WebViewErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.FeedbackSender;

public final class FeedbackController extends BaseViewController<WebViewErrorView> {
    private Dependencies app;
    private MessageHandler messageBus;

    public interface FeedbackCloseListener {
        void onClose();
    }

    private WebViewErrorView.WebViewCloseListener onCloseListener;
    private FeedbackSender feedbackListener;
    private WebViewEventListener webViewEventListener;
    private FeedbackCloseListener feedbackCloseListener;

    /**
     * Wraps the given listener: the feedback URL is handled here and every other URL is passed on
     * to it. The wrapper returns true for every URL.
     */
    public void setWebViewEventListener(final WebViewEventListener listener) {
        webViewEventListener = new WebViewEventListener() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                if (url.equals("bbciplayerradio://feedback")) {
                    // With no sender set, the feedback URL is swallowed: nothing is sent and the
                    // close listener is not called.
                    if (feedbackListener != null) {
                        feedbackListener.send();
                        if (feedbackCloseListener != null) {
                            feedbackCloseListener.onClose();
                        }
                    }
                }
                else {
                    listener.shouldOverrideUrl(url);
                }
                return true;
            }
        };
        if (hasView()) {
            getView().setWebViewEventListener(webViewEventListener);
        }
    }

    public FeedbackController(Dependencies app, MessageHandler messageHandler) {
        super(app);
        this.app = app;
        messageBus = messageHandler;
    }

    @Override public void onViewInflated(WebViewErrorView view) {
        bindView(view);
    }

    public void bindView(WebViewErrorView view) {
        // Must run first so that hasView() and getView() see this view before loadFeedback uses
        // it.
        super.onViewInflated(view);

        if (onCloseListener != null) {
            view.setOnCloseListener(onCloseListener);
        }

        if (webViewEventListener != null) {
            view.setWebViewEventListener(webViewEventListener);
        }

        view.setRetryClickListener(new FailedToLoadView.RetryListener() {
            @Override
            public void onRetry() {
                loadFeedback();
            }
        });

        // A new FailedToLoadController is made on each bind and drives the view's nested
        // failed-to-load view.
        new FailedToLoadController(messageBus).bindView(view.getFailedToLoadView());
        loadFeedback();
    }

    private void loadFeedback() {
        final FeedbackPage feedbackPage = app.getModelServices().getConfigServices().getFeedback();
        // An empty URL leaves the view as it is; the feedback data below is still passed to the
        // sender either way.
        if (!feedbackPage.mPageUrl.isEmpty()) {
            showFeedbackPage(feedbackPage);
        }

        if (feedbackListener != null) {
            feedbackListener.setFeedback(feedbackPage.feedback);
        }
    }

    private void showFeedbackPage(FeedbackPage feedbackPage) {
        getView().loadUrl(feedbackPage.mPageUrl);
    }

    public void setOnCloseListener(WebViewErrorView.WebViewCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
        if (hasView()) {
            getView().setOnCloseListener(this.onCloseListener);
        }
    }

    /**
     * Not pushed to the view; it is read when the page loads and when the feedback URL is
     * intercepted, so set it before binding if setFeedback should reach it on the first load.
     */
    public void setFeedbackListener(FeedbackSender feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public void setFeedbackCloseListener(FeedbackCloseListener feedbackCloseListener) {
        this.feedbackCloseListener = feedbackCloseListener;
    }
}
