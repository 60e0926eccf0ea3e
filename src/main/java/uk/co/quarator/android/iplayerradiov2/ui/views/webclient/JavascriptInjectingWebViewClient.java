/*
 * A WebViewClient that, on every page start, queues one JavaScript snippet from string resources,
 * shows the loading state and starts polling the page's readyState every 100 ms. When the page
 * finishes, it runs the queued snippet once and stops polling. If the view is not shown at that
 * point, the snippet stays queued and the content state is not shown here. Load and SSL errors
 * show the error state, and link navigation goes to an optional interceptor. reinjectJavascript
 * lets the owner run a snippet that is still queued later on.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.webclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.loading.LoadingStateView;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;

public final class JavascriptInjectingWebViewClient extends WebViewClient {
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.views.a.a";

	/**
	 * Holds at most one entry, keyed "JAVASCRIPT". An entry still present means the snippet has
	 * not run on the current page.
	 */
	private final Map<String, String> pendingJavascript = new HashMap<String, String>();
	private final ReadyStateChecker readyStateChecker = new ReadyStateChecker();

	private final LoadingStateView pageCallbacks;

	/**
	 * Captured in onPageStarted so the poller and reinjectJavascript can reach the view outside
	 * client callbacks. It is null before the first page.
	 */
	private WebView webView;
	private final Handler handler;
	private WebViewEventListener linkInterceptor;

	public void setLinkInterceptor(WebViewEventListener linkInterceptor) {
		this.linkInterceptor = linkInterceptor;
	}

	public JavascriptInjectingWebViewClient(LoadingStateView pageCallbacks) {
		this.pageCallbacks = pageCallbacks;
		handler = new Handler();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		webView = view;
		super.onPageStarted(view, url, favicon);
		// Cancelling before posting leaves a single poll loop when pages start one after another.
		cancelReadyCheck();
		handler.post(readyStateChecker);
		loadJavascriptFromResources(url);
		// loadJavascriptFromResources has just queued the snippet, so this check passes and
		// loading is shown.
		if (pendingJavascript.containsKey("JAVASCRIPT")) {
			pageCallbacks.showLoading();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {


		// Example: if the view is hidden at finish, nothing runs and content is not shown; a later
		// reinjectJavascript call can still run the snippet.
		if (!injectPendingJavascript(view)) {
			pageCallbacks.showContent();
		}
		cancelReadyCheck();
		super.onPageFinished(view, url);
	}

	private boolean injectPendingJavascript(WebView view) {
		if (pendingJavascript.containsKey("JAVASCRIPT") && view != null && view.isShown()) {
			view.loadUrl("javascript:" + pendingJavascript.get("JAVASCRIPT"));
			// Removed after loading, so a later onPageFinished or reinject does not run it a
			// second time.
			pendingJavascript.remove("JAVASCRIPT");
			return true;
		}
		return false;
	}

	private void loadJavascriptFromResources(String url) {
		// Clearing drops any snippet left over from the previous page.
		pendingJavascript.clear();

		String id = webView.getContext().getResources().getString(R.string.bbc_id_javascript);
		pendingJavascript.put("JAVASCRIPT", id);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (linkInterceptor != null) {
			// Returning true stops the WebView from loading the url itself. Without an
			// interceptor, every link loads normally.
			return linkInterceptor.shouldOverrideUrl(url);
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		pageCallbacks.showError();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		// The base implementation cancels the load, and then the error state is shown.
		super.onReceivedSslError(view, handler, error);
		pageCallbacks.showError();
	}

	/**
	 * Stops the readyState polling and injects any still pending JavaScript
	 * into the current WebView.
	 * */
	public void reinjectJavascript() {
		cancelReadyCheck();
		handler.post(new Runnable() {

			@Override
			public void run() {
				injectPendingJavascript(webView);

			}
		});
	}

	/**
	 * Reports the page's readyState to the page script every 100 ms while the
	 * WebView is shown.
	 * */
	private final class ReadyStateChecker implements Runnable {

		@Override
		public void run() {
			// Removes any queued copy before rescheduling, so only one tick is pending.
			handler.removeCallbacks(this);
			// Polling stops by itself once the view is not shown and restarts only on the next
			// onPageStarted.
			if (webView != null && webView.isShown()) {
				// Calls checkReadyState only if the page defines that app object, so pages without
				// it ignore the call.
				webView.loadUrl("javascript:if (window && window.BBCiPlayerRadioApp) " + "{BBCiPlayerRadioApp.checkReadyState(document.readyState)}");
				handler.postDelayed(readyStateChecker, 100);
			}
		}
	}

	private void cancelReadyCheck() {
		handler.removeCallbacks(readyStateChecker);
	}

}
