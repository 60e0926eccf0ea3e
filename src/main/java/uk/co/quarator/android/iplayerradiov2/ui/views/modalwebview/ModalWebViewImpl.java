/*
 * Shows a web page inside a modal panel with a title, a close button, a loading spinner over an
 * opaque curtain, and an error view that offers a retry. A JavascriptInjectingWebViewClient
 * reports loading, content and error through a LoadingStateView, which drives showSpinner,
 * onPageLoaded and showError, while page scripts call back through the WebAppInterface bridge.
 * These paths share the hasError flag, so once an error is reported a late page-ready signal
 * cannot fade the error screen away. Reload or a new loading report clears it. Each visual state
 * first cancels all four stored animators, so only one transition runs at a time.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.resources.Attrs;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.loading.LoadingStateView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview.WebViewErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.views.webclient.JavascriptInjectingWebViewClient;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ModalWebViewImpl extends RelativeLayout implements WebViewErrorView {

    protected static final String TAG = ModalWebViewImpl.class.getName();

    /**
     * Opaque layer that covers the web view while loading or in error; it is removed either by
     * fading its alpha to 0 or by setting it INVISIBLE.
     */
    private View curtain;
    private ProgressBar spinner;

    private WebView webView;

    private FailedToLoadViewImpl failedToLoadView;

    private JavascriptInjectingWebViewClient webViewClient;
    private Handler handler;

    /**
     * True after the client reports an error; it blocks hideSpinner and showWebView until a reload
     * or a new loading report resets it.
     */
    private boolean hasError;

    /**
     * Null until setOnCloseListener is called; until then the close button ignores taps.
     */
    private WebViewCloseListener closeListener;

    /**
     * Held so that cancelAnimations can stop a running fade before the next state is drawn; null
     * when none is pending.
     */
    private ViewPropertyAnimator spinnerHideAnimator;
    private ViewPropertyAnimator showSpinnerAnimator;
    private ViewPropertyAnimator curtainHideAnimator;
    private ViewPropertyAnimator errorFadeInAnimator;

    public ModalWebViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModalWebViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_modal_webview, this, true);
        webView = (WebView) findViewById(R.id.modal_webview);
        curtain = findViewById(R.id.curtain);
        spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onWebViewClosed();
                }
            }
        });

        // Bound to the looper of the thread that builds this view, and used to move bridge
        // callbacks off the JavaScript thread.
        handler = new Handler();

        // configureWebView must run before setWebViewEventListener, which uses the webViewClient
        // it creates.
        configureWebView();
        applyTitle(context, attrs, defStyle);
    }

    /**
     * Reads the title from index 0 of the ModalDialogTitle styled attributes, taken from the XML
     * attributes or from defStyle.
     */
    private void applyTitle(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Attrs.FadeOnPressedAttrs.ModalDialogTitle, defStyle, 0);
        String title = typedArray.getString(0);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
    }

    @Override
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
    }

    @Override
    public void reload() {
        // hasError is cleared here so that the next page-ready signal can remove the curtain.
        showSpinner();
        hasError = false;
        webView.reload();
    }

    @Override
    public void setWebViewEventListener(WebViewEventListener webViewEventListener) {
        webViewClient.setLinkInterceptor(webViewEventListener);
    }

    @Override
    public void setRetryClickListener(FailedToLoadView.RetryListener retryListener) {
        failedToLoadView.setRetryClickListener(retryListener);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setOnCloseListener(WebViewCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }

    /**
     * Switches to the error screen: the spinner is hidden at once, the curtain becomes fully
     * opaque, and the failed-to-load view fades from alpha 0 to 1 over 500 ms. It does not set
     * hasError; only the client's error report does.
     */
    public void showError() {
        cancelAnimations();

        spinner.setVisibility(INVISIBLE);

        curtain.setVisibility(VISIBLE);
        failedToLoadView.setVisibility(VISIBLE);

        curtain.setAlpha(1f);
        failedToLoadView.setAlpha(0f);

        // Kept so a later showSpinner() or hideSpinner() can cancel the fade-in part way.
        errorFadeInAnimator = failedToLoadView.animate()
                .setInterpolator(new AccelerateInterpolator(1f))
                .alpha(1f)
                .setDuration(500);
    }

    /**
     * Reveals the page by hiding the spinner, curtain and error view outright, without fading;
     * pending fades are cancelled first so they cannot change alpha afterwards.
     */
    public void showWebView() {
        cancelAnimations();

        spinner.setVisibility(INVISIBLE);
        curtain.setVisibility(INVISIBLE);
        failedToLoadView.setVisibility(INVISIBLE);
        webView.setVisibility(VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Nexus 5 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.99 Mobile Safari/537.36");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.debug(TAG, consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Maps the client's states onto this view: loading clears hasError and shows the spinner,
        // content goes through onPageLoaded, and error sets hasError and shows the error screen.
        webViewClient = new JavascriptInjectingWebViewClient(new LoadingStateView() {
            @Override
            public void showLoading() {
                hasError = false;
                showSpinner();
            }

            @Override
            public void showContent() {
                onPageLoaded();
            }

            @Override
            public void showError() {
                hasError = true;
                ModalWebViewImpl.this.showError();
            }
        });
        webView.setWebViewClient(webViewClient);
        // Page scripts reach WebAppInterface under this global name.
        webView.addJavascriptInterface(new WebAppInterface(), "BBCiPlayerRadioApp");
    }

    /**
     * Bridge exposed to page scripts as "BBCiPlayerRadioApp".
     */
    public final class WebAppInterface {

        /**
         * Called by page script once the page is ready. Bridge methods run off the UI thread, so
         * the fade is posted to the handler, and it is skipped if an error has been shown in the
         * meantime.
         */
        @JavascriptInterface
        public void makeSafeForWebViewComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasError) {
                        hideSpinner();
                    }
                }
            });
        }

        /**
         * Reinjects the client's JavaScript when the page reports readyState "interactive"; any
         * other value, including null, is ignored. This runs on the bridge thread without posting.
         */
        @JavascriptInterface
        public void checkReadyState(String readyState) {
            if ("interactive".equals(readyState)) {
                webViewClient.reinjectJavascript();
            }
        }
    }

    /**
     * The hasError guard leaves the error screen in place when a content report arrives after an
     * error.
     */
    private void onPageLoaded() {
        if (!hasError) {
            showWebView();
            hideSpinner();
        }
    }

    /**
     * Fades the spinner and curtain to alpha 0 over 500 ms after a 500 ms delay, so they are gone
     * about one second after the call. Both are first forced visible and opaque, so the fade
     * starts from a known state even if showSpinner's fade-in was cut short. Does nothing when
     * neither is showing.
     */
    private void hideSpinner() {
        Logger.debug(TAG, "hideSpinner()");

        if (isSpinnerVisible()) {
            cancelAnimations();

            curtain.setVisibility(VISIBLE);
            curtain.setAlpha(1f);

            spinner.setVisibility(VISIBLE);
            spinner.setAlpha(1f);

            failedToLoadView.setVisibility(INVISIBLE);

            spinnerHideAnimator = spinner
                    .animate()
                    .setInterpolator(new AccelerateInterpolator(1f))
                    .setStartDelay(500)
                    .alpha(0f)
                    .setDuration(500);

            curtainHideAnimator = curtain.animate()
                    .setInterpolator(new AccelerateInterpolator(1f))
                    .setStartDelay(500)
                    .alpha(0f)
                    .setDuration(500);
        }
    }

    /**
     * A view counts as showing only if it is VISIBLE and not fully transparent; once hideSpinner's
     * fade ends, both stay VISIBLE at alpha 0, so this returns false.
     */
    private boolean isSpinnerVisible() {
        return (curtain.getVisibility() == VISIBLE && curtain.getAlpha() > 0f) ||
                (spinner.getVisibility() == VISIBLE && spinner.getAlpha() > 0f);
    }

    /**
     * Covers the page with the opaque curtain at once and fades the spinner in from alpha 0 to 1
     * over 500 ms, hiding any error view.
     */
    private void showSpinner() {
        Logger.debug(TAG, "showSpinner()");
        cancelAnimations();

        spinner.setVisibility(VISIBLE);
        curtain.setVisibility(VISIBLE);
        failedToLoadView.setVisibility(INVISIBLE);

        curtain.setAlpha(1f);
        spinner.setAlpha(0f);

        showSpinnerAnimator = spinner.animate()
                .setInterpolator(new AccelerateInterpolator(1f))
                .alpha(1f)
                .setDuration(500);
    }

    /**
     * Cancelling leaves each property where it stopped, which is why every caller sets alpha and
     * visibility explicitly afterwards.
     */
    private void cancelAnimations() {
        curtainHideAnimator = cancelAnimator(curtainHideAnimator);
        showSpinnerAnimator = cancelAnimator(showSpinnerAnimator);
        errorFadeInAnimator = cancelAnimator(errorFadeInAnimator);
        spinnerHideAnimator = cancelAnimator(spinnerHideAnimator);
    }

    /**
     * Returns null in every case, so a caller can cancel an animator and clear its field in one
     * assignment.
     */
    private ViewPropertyAnimator cancelAnimator(ViewPropertyAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        return animator;
    }
}
