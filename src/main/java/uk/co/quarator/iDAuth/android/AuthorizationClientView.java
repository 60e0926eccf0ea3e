/*
 * A full-screen layout that places a JavaScript-enabled WebView under a thin progress bar and
 * drives an AuthorizationFlow. The hosting activity calls initialise with its listener and the
 * launching Intent, which builds the flow's stores and starts the flow. The flow then calls back
 * through the AuthorizationView methods. load points the web view at an account page, using a
 * client that reports to the flow's callbacks. onSuccess and onFailure hop to the main thread
 * before notifying the listener. In the layout editor only a placeholder label is shown.
 */
package uk.co.quarator.iDAuth.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.android.nav.AuthWebViewClient;
import uk.co.quarator.iDAuth.android.nav.ExternalLinkHandler;
import uk.co.quarator.iDAuth.callbacks.AuthCallback;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;
import uk.co.quarator.iDAuth.flow.AccountStore;
import uk.co.quarator.iDAuth.flow.AuthorizationFlow;
import uk.co.quarator.iDAuth.login.CookieLogin;
import uk.co.quarator.iDAuth.service.registry.TokenStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.service.tokenjson.parser.TokenHandler;
import uk.co.quarator.iDAuth.session.cookies.StorageFactory;
import uk.co.quarator.iDAuth.session2.CookieJar2;
import uk.co.quarator.iDAuth.session2.StoredTokenProvider;

public final class AuthorizationClientView extends RelativeLayout implements AuthorizationView {
    private AuthorizationListener listener;
    private ProgressBarView progressBar;
    private WebView webView;

    /**
     * onFailure posts this to the main looper, so the listener hears about a failed flow as
     * onCancel on the UI thread.
     */
    class NotifyFailure implements Runnable {
        NotifyFailure() {
        }

        @Override
        public void run() {
            AuthorizationClientView.this.listener.onCancel();
        }
    }

    /**
     * onSuccess posts this to the main looper, so the listener's onSuccess runs on the UI thread.
     */
    class NotifySuccess implements Runnable {
        NotifySuccess() {
        }

        @Override
        public void run() {
            AuthorizationClientView.this.listener.onSuccess();
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown again only when it is currently hidden, so every new page load
            // after a finished one brings it back.
            if (newProgress < 100 && AuthorizationClientView.this.progressBar.getVisibility() == View.GONE) {
                AuthorizationClientView.this.progressBar.setVisibility(View.VISIBLE);
            }
            AuthorizationClientView.this.progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                AuthorizationClientView.this.progressBar.setVisibility(View.GONE);
            }
        }

        // Links that ask for a new window are opened outside the web view.
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Reads the link URL from the web view's last hit test.
            String href = view.getHitTestResult().getExtra();
            if (href == null) {
                // With no link there is nothing to open, and true is returned without starting
                // anything.
                return true;
            }
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
            // The URL has gone to an ACTION_VIEW activity, and false tells the WebView that no new
            // window was created.
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AuthorizationClientView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setUp();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setUp() {
        LayoutParams layoutParams;
        // In edit mode only a label showing the class name is added and the method returns early,
        // so webView and progressBar stay null there.
        if (isInEditMode()) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            TextView progressTextView = new TextView(getContext());
            progressTextView.setText(getClass().getSimpleName());
            progressTextView.setTextSize(16.0f);
            progressTextView.setLayoutParams(layoutParams);
            addView(progressTextView);
            return;
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.progressBar = new ProgressBarView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the bar to the bottom edge, overlapping the full-size web view.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.progressBar.setLayoutParams(layoutParams);
        this.webView = new WebView(getContext());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Multiple-window support and the chrome client are in place before any page loads, so the
        // first load already reports progress and new-window requests.
        configureWebView();
        addView(this.webView);
        // Added after the web view, so the bar draws on top of it.
        addView(this.progressBar);
    }

    /**
     * Must run before the flow calls back, because listener is set only here. The Intent must
     * carry the parcel that ActivityLauncher put in; otherwise parcel is null and getDetails
     * fails.
     */
    public void initialise(AuthorizationListener listener, Intent intent) {
        this.listener = listener;
        AuthorizationRequestParcel parcel = (AuthorizationRequestParcel) intent.getParcelableExtra("extra-token-request-parcel");
        AuthDetails authDetails = parcel.getDetails();
        // Two separate CookieJar2 and StoredTokenProvider pairs are built from the same details.
        // The first goes straight to the flow, and the second reaches it only through CookieLogin.
        CookieJar2 storage = StorageFactory.create(getContext());
        StoredTokenProvider storedTokenProvider = new StoredTokenProvider(storage, authDetails);
        TokenStore tokenStore = TokenStoreFactory.create(getContext());
        AccountStore accountStore = new AccountStore(new TokenHandler());
        CookieJar2 cookieStorage = StorageFactory.create(getContext());
        StoredTokenProvider cookieTokenProvider = new StoredTokenProvider(cookieStorage, authDetails);
        // The flow gets this view as its AuthorizationView, along with a new single-thread
        // scheduled executor on each initialise call.
        new AuthorizationFlow(this, authDetails, new CookieLogin(cookieTokenProvider), tokenStore, storedTokenProvider, accountStore, Executors.newSingleThreadScheduledExecutor()).start();
    }

    @Override
    public void load(String accountUrl, String accountId, AuthCallback authCallback, ErrorCallback errorCallback) {
        // A new AuthWebViewClient is set on each load, carrying the account id and both callbacks.
        // It is set before loadUrl, so it sees the first navigation.
        this.webView.setWebViewClient(new AuthWebViewClient(accountId, authCallback, errorCallback, new ExternalLinkHandler(getContext())));
        this.webView.loadUrl(accountUrl);
    }

    @Override
    public void onSuccess() {
        // Posting to the context's main looper lets any thread call this while the listener still
        // runs on the UI thread.
        new Handler(getContext().getMainLooper()).post(new NotifySuccess());
    }

    @Override
    public void onFailure() {
        // Same thread hop as onSuccess, ending in the listener's onCancel.
        new Handler(getContext().getMainLooper()).post(new NotifyFailure());
    }

    private void configureWebView() {
        // Without multiple-window support the WebView does not call onCreateWindow, so new-window
        // links would never reach ProgressChromeClient.
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.setWebChromeClient(new ProgressChromeClient());
    }
}
