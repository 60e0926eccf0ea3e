/*
 * Decides which links the embedded Playlister web view may load, and runs per-page JavaScript
 * taken from the app config. When a page starts, the client matches its URL against the configured
 * patterns, stores the matching script, and starts a handler loop that every 100 ms passes
 * document.readyState to a BBCiPlayerRadioApp object, if the page has one. The script is injected
 * once, on documentReady() or on page finish, whichever first finds the view shown; the stored
 * script is then dropped. Page progress, titles and load failures go to a PageInteractionListener,
 * and the sign-in outcome goes to a LoginSuccessListener.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.config.WebViewURLSettings;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Playlister webview client
 * 
 * Has two main responsibilities
 * 1. Moderates what pages can be shown in the webview.
 * 2. Injects the correct JavaScript into the loaded page.
 */
public final class BBCiPlayerRadioWebViewClient extends WebViewClient {

    private static final String TAG = BBCiPlayerRadioWebViewClient.class.getName();
    /**
     * Key under which mUrlSettings holds the current page's script; its presence means a script is
     * still waiting to be injected.
     */
    private static final String JAVASCRIPT = "JAVASCRIPT";

    private BBCiD mBbcId;
    private PageInteractionListener mPageInteractionListener;
    private LoginSuccessListener mLoginSuccessListenr;

    private Map<String, String> mUrlSettings = new HashMap<String, String>();
    /**
     * Created in the constructor, so it posts to the constructing thread's looper; the poller and
     * the documentReady() injection both run there.
     */
    private Handler mHandler;
    private DomPoller mDomPoller = new DomPoller();
    /**
     * Set in onPageStarted and shared by the poller, documentReady() and the login branch below.
     */
    private WebView mWebView;
    private Config mConfig;

    public BBCiPlayerRadioWebViewClient(final BBCiD bbcId, final Config config, final PageInteractionListener pageInteractionListener,
            final LoginSuccessListener loginSuccessListener) {
        mConfig = config;
        mBbcId = bbcId;
        mPageInteractionListener = pageInteractionListener;
        mLoginSuccessListenr = loginSuccessListener;
        mHandler = new Handler();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        mWebView = view;
        Log.d(TAG, "loading url: " + url);
        super.onPageStarted(view, url, favicon);
        // Cancels any poll left from the previous page before posting a new one, so only one
        // polling chain runs at a time.
        stopPollingDom();
        mHandler.post(mDomPoller);

        // Must run before the check below, because it clears and refills mUrlSettings for this
        // URL.
        extractUrlSettings(url);

        if (mUrlSettings.containsKey(JAVASCRIPT)) {
            // Javascript will be injected into this page.
            mPageInteractionListener.pageStarted();
        } else {
            mPageInteractionListener.showAppIconInActionBar();
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        Log.d(TAG, "loaded url: " + url);

        // False when no script is waiting, for example because documentReady() already injected it
        // and removed the key, or because the view is hidden; pageFinished() is reported only in
        // that case.
        boolean injected = injectJavascript(view);

        if (!injected) {
            mPageInteractionListener.pageFinished();
        }

        stopPollingDom();

        super.onPageFinished(view, url);
    }

    /**
     * Injects the javascript configured for the current url, if any.
     *
     * @param view The webview to inject the javascript in to.
     * @return true if javascript was injected, false otherwise.
     */
    private boolean injectJavascript(final WebView view) {
        boolean injected = false;
        // Injection needs both a pending script and a visible view; otherwise the script stays
        // stored for a later call.
        if (mUrlSettings.containsKey(JAVASCRIPT) && view != null && view.isShown()) {

            view.loadUrl("javascript:" + mUrlSettings.get(JAVASCRIPT));
            // Removing the script limits injection to once per page load, even though both
            // documentReady() and onPageFinished() try it.
            mUrlSettings.remove(JAVASCRIPT);

            injected = true;
        }
        return injected;
    }

    private void extractUrlSettings(final String url) {
        // Clearing first means a page with no matching pattern has no script, so onPageStarted
        // shows the app icon instead.
        mUrlSettings.clear();

        List<WebViewURLSettings> webViewURLSettings = mConfig.getWebViewURLSettings();
        for (WebViewURLSettings webViewURLSetting : webViewURLSettings) {
            // String.matches needs the regex to match the whole URL. Every matching entry
            // overwrites the script, so the last match wins, and each match also pushes its title.
            if (url.matches(webViewURLSetting.getUrlPattern())) {
                mUrlSettings.put(JAVASCRIPT, webViewURLSetting.getJavascript());
                mPageInteractionListener.showPageTitleInActionBar(webViewURLSetting.getPageTitle());
            }
        }
    }

    /**
     * Intercept link clicks to allow/disallow url and pass them to the systems browser if necessary.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean override = true;

        // The sign-in flow ends on this address, which is never loaded. Instead, the sign-in
        // cookie for the configured login domain decides between success and cancel.
        if (url.startsWith("https://www.test.radio-app.example/loginsuccessful")) {
            Log.d(TAG, "Override url: " + url);
            BbcIdSignin signin = new BbcIdSignin(mWebView.getContext(), mBbcId.getLogin().getUrl());
            if (signin.isLoggedIn()) {
                Log.d(TAG, "login success");
                mLoginSuccessListenr.onLoginSuccess();
            } else {
                Log.d(TAG, "login cancelled");
                mLoginSuccessListenr.onLoginCancelled();
            }

        } else if (url.startsWith("http://") || url.startsWith("https://")) {

            // let the requested load
            override = false;

        } else {
            // Non-web schemes go to whatever app handles ACTION_VIEW for them; returning true
            // stops the web view from loading them itself.
            Context context = view.getContext();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            try {
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // We couldn't handle the url, just log it here and do nothing - the url will never load.
                Log.e(TAG, "couldn't find activity to handle url: " + url);
            }
        }

        return override;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Network errors and SSL errors both reach the listener as the same load failure.
        mPageInteractionListener.onLoadFailed();
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        super.onReceivedSslError(view, handler, error);
        mPageInteractionListener.onLoadFailed();
    }

    private final class DomPoller implements Runnable {

        private static final String POLL_JS = "javascript:if (window && window.BBCiPlayerRadioApp) "
                + "{BBCiPlayerRadioApp.checkReadyState(document.readyState)}";
        private static final int DOM_POLL_DELAY = 100;

        @Override
        public void run() {
            // Drops any other queued copy of this runnable, so running it again never stacks two
            // polling chains.
            mHandler.removeCallbacks(this);
            if (mWebView != null && mWebView.isShown()) {
                mWebView.loadUrl(POLL_JS);
                // Polling stops on its own once the view is null or hidden, because the runnable
                // re-posts only inside this check.
                mHandler.postDelayed(mDomPoller, DOM_POLL_DELAY);
            }
        }
    }

    /**
     * Stops polling and posts the injection to the handler's thread instead of running it on the
     * caller's thread.
     */
    public void documentReady() {
        stopPollingDom();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                injectJavascript(mWebView);
            }
        });
    }

    private void stopPollingDom() {
        mHandler.removeCallbacks(mDomPoller);

    }
}
