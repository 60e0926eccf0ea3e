/*
 * Loads a URL into a web view that can show a failure view. Close and web-event listeners may be
 * set before or after binding: each setter stores the listener and applies it at once if a view is
 * bound, and bindView applies any stored ones. Each bind asks the UrlProvider for the URL and
 * loads it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.webpage;

import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview.WebViewErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

/**
 * A controller for showing (modal) web pages.
 */
public final class WebPageController extends BaseViewController {

    private final UrlProvider urlProvider;
    private MessageHandler messages;
    /**
     * Kept so it can be applied to a view bound later.
     */
    private WebViewErrorView.WebViewCloseListener closeListener;
    private WebViewEventListener webViewListener;

    @Override
    public void onViewInflated(Object view) {
        // Uses bindView so the listeners and URL are applied as well as the view being recorded.
        bindView((WebViewErrorView) view);
    }

    public void setWebViewEventListener(WebViewEventListener webViewListener) {
        this.webViewListener = webViewListener;
        if (hasView()) {
            ((WebViewErrorView) getView()).setWebViewEventListener(this.webViewListener);
        }
    }

    public WebPageController(Dependencies dependencies, MessageHandler messages, UrlProvider urlProvider) {
        super(dependencies);
        this.messages = messages;
        this.urlProvider = urlProvider;
    }

    /**
     * @param errorView
     *            The view to bind the controller to.
     */
    public void bindView(WebViewErrorView errorView) {
        // Must precede the getView calls in the retry listener and loadUrl.
        super.onViewInflated(errorView);

        if (closeListener != null) {
            errorView.setOnCloseListener(closeListener);
        }

        if(webViewListener != null) {
            errorView.setWebViewEventListener(webViewListener);
        }

        // bind listeners
        errorView.setRetryClickListener(new FailedToLoadView.RetryListener() {

            @Override
            public void onRetry() {
                ((WebViewErrorView) getView()).reload();
            }

        });

        // A new FailedToLoadController is created for each bind and handles the failure subview
        // with the shared message handler.
        new FailedToLoadController(messages).bindView(errorView.getFailedToLoadView());

        loadUrl();
    }

    private void loadUrl() {
        // Read at load time, not at construction, so the provider can return a different URL on
        // each bind.
        String url = this.urlProvider.getUrl();
        ((WebViewErrorView) getView()).loadUrl(url);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    public void setOnCloseListener(WebViewErrorView.WebViewCloseListener listener) {
        closeListener = listener;
        if (hasView()) {
            ((WebViewErrorView) getView()).setOnCloseListener(closeListener);
        }
    }

    /**
     * Supplies the URL each time a view is bound.
     */
    public static interface UrlProvider {
        String getUrl();
    }

}
