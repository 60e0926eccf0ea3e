/*
 * Shows a configured information page in a WebView, switching between a loading spinner, the page
 * and a retry view. Config services and the tracker are resolved in onAttach. The views are wired
 * and the first load started in onCreateView, and the page URL and feedback details come from the
 * info page fetched for the current promotion config. The WebView client sends every tapped link
 * either to the email feedback sender or to an outside app, reveals the page when loading
 * finishes, and shows the retry view on error; its retry button fetches the page again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.infopage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.model.InfoPage;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.util.EmailFeedbackSender;

public final class InfoPageFragment extends BaseFragment {
	private static final String TAG = "a";
	private EmailFeedbackSender feedbackSender;
	private ConfigServices configServices;
	private InfoPageTracker tracker;
	private ProgressBar progressBar;
	private FailedToLoadViewImpl failedView;
	private InfoPage infoPage;
	private WebView webView;
	/**
	 * Reset to false before each load and set to true on error; while it is true a finished page
	 * is not revealed, so a finish callback after an error leaves the retry view in front.
	 */
	private boolean pageLoaded = false;

	public static Fragment newInstance() {
		return new InfoPageFragment();
	}
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		configServices = ModelServicesLookup.resolveModelServices(activity)
				.getConfigServices();
		tracker = new InfoPageTracker(this);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.information_webview, container, false);
		webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings()
				.setJavaScriptEnabled(true);
		webView.setWebViewClient(new InfoWebViewClient());
		progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
		failedView = (FailedToLoadViewImpl) view.findViewById(R.id.failed_to_load_view);
		failedView.setRetryClickListener(new FailedToLoadView.RetryListener() {
			@Override
			public void onRetry() {
				retryLoad();
			}
		});
		new FailedToLoadController(this).bindView(failedView);
		// Created before loadInfoPage, which hands it the feedback details from the info page.
		feedbackSender = new EmailFeedbackSender(getActivity());
		loadInfoPage();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		tracker.trackPageView();
	}
	private void loadInfoPage() {
		final PromotionConfig config = new PromotionConfig(getActivity());
		infoPage = configServices.getInfoPage(config);
		feedbackSender.setFeedback(infoPage.feedback);
		loadPageUrl();
	}
	private void loadPageUrl() {
		pageLoaded = false;
		webView.loadUrl(infoPage.pageUrl);
	}
	private void retryLoad() {
		// The failed view is set to GONE only once its fade-out ends; meanwhile the spinner fades
		// in and the info page is fetched again before its URL is reloaded.
		ViewUtils.fadeOut(failedView, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				failedView.setVisibility(View.GONE);
			}
		});
		ViewUtils.fadeIn(progressBar);
		loadInfoPage();
	}
	private void openExternalLink(final String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		tracker.trackLink(url);
	}
	private void showWebView() {
		// Acts only while no error has been seen and the page is hidden, so repeated finish
		// callbacks cross-fade from the spinner just once per load.
		if (!pageLoaded && webView.getVisibility() != View.VISIBLE) {
			webView.setVisibility(View.VISIBLE);
			ViewUtils.crossFade(progressBar, webView);
		}
	}
	private void showFailedView() {
		pageLoaded = true;
		// Stops any fade still running on the failed view, such as the fade-out started by a
		// retry, before fading it in.
		failedView.animate()
				.cancel();
		ViewUtils.fadeIn(failedView);
		ViewUtils.fadeOut(progressBar);
		webView.setVisibility(View.INVISIBLE);
	}
	private boolean handleUrl(final String url) {
		if ("bbciplayerradio://feedback".equals(url)) {
			feedbackSender.send();
			tracker.trackFeedback();
		} else {
			openExternalLink(url);
		}
		// Always true, so the WebView never navigates inside itself: the feedback URL sends
		// feedback and any other link opens outside the app.
		return true;
	}
	private class InfoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			return handleUrl(url);
		}
		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			showWebView();
		}
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			showFailedView();
		}
	}
}
