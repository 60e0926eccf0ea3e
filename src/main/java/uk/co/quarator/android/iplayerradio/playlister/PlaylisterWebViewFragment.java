/*
 * Hosts a WebView that loads the URL from the fragment's arguments, but only once both its view
 * exists and a background task handler has been supplied. These can arrive in either order. Config
 * is fetched through the task queue, and its completion enables JavaScript, installs a web view
 * client that reports page start, finish, failure and login results, adds a script bridge, and
 * loads the page. A curtain, a spinner and a load-failed panel are faded by animators, which are
 * cancelled before each change. The mErrorLoading flag keeps later page events from hiding the
 * failure panel until a refresh or back navigation clears it.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.config.WebViewURLSettings;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.util.Log;

public class PlaylisterWebViewFragment extends Fragment {

    protected static final String TAG = PlaylisterWebViewFragment.class.getName();
    /**
     * This is the argument key that holds the page URL to load.
     */
    public static final String URL = "url";
    /**
     * Page script reaches WebAppInterface under this global name.
     */
    static final String JAVASCRIPT_INTERFACE_NAME = "BBCiPlayerRadioApp";
    /**
     * The handler is created on the UI thread in onViewCreated. The bridge uses it to move work
     * back onto that thread.
     */
    private Handler mHandler;
    private ModelProviderBgTaskQueueHandler mTaskQueueHandler;
    /**
     * onLoadFailed sets this flag. refresh, the refresh menu item and back navigation clear it.
     */
    private boolean mErrorLoading;
    private ViewPropertyAnimator mFadeOutCurtain;
    private ViewPropertyAnimator mFadeInSpinner;
    private ViewPropertyAnimator mFadeOutSpinner;
    private BBCiPlayerRadioWebViewClient mBBCiPlayerRadioWebViewClient;
    private ProgressBar mSpinner;
    private WebView mWebView;
    private View mCurtain;
    private BBCiD mBbcId;
    protected Config mConfig;
    private View mTryAgain;
    private View mLoadFailed;
    private ViewPropertyAnimator mFadeInLoadFailed;
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playlister_web_view_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Arguments must be set before the view is created, because getArguments() is dereferenced
        // here.
        mUrl = arguments.getString(URL);
        mWebView = (WebView) view.findViewById(R.id.playlister_web_view);
        mCurtain = view.findViewById(R.id.curtain);
        mSpinner = (ProgressBar) view.findViewById(R.id.progress_bar);
        mLoadFailed = view.findViewById(R.id.failed_to_load_container);
        mTryAgain = view.findViewById(R.id.try_again_button);
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mHandler = new Handler();
        // Covers the case where setTaskHandler ran before the view existed.
        attemptSetup();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loading needs both the view and the task handler, so whichever of onViewCreated or
     * setTaskHandler comes second triggers it. Calling setTaskHandler again later loads config
     * again.
     */
    private void attemptSetup() {
        View view = getView();
        if (view != null && mTaskQueueHandler != null) {
            loadConfig();
        }
    }

    private void loadConfig() {
        // The result is stored in the mConfig field, which initialiseWebView later passes to the
        // web view client.
        mTaskQueueHandler.addTask(new ModelProviderTask() {
            @Override
            protected void getModelProviderResource() throws ModelProviderException {
                mConfig = getModelProvider().getFeedContext().getConfig(getStorageHint());
            }

            @Override
            protected void onModelResourceLoaded() {
                onConfigLoaded(mConfig);
            }
        });
    }

    /**
     * Call this before config finishes loading, because the value is read when the web view client
     * is built.
     */
    public void setBbcId(BBCiD bbcId) {
        this.mBbcId = bbcId;
    }

    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskQueueHandler = taskHandler;
        attemptSetup();
    }

    protected void onConfigLoaded(Config config) {
        // The first URL settings entry is only logged here and is not otherwise used.
        WebViewURLSettings webViewURLSettings = (WebViewURLSettings) config.getWebViewURLSettings().get(0);
        Log.d(TAG, webViewURLSettings.toString());
        initialiseWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialiseWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Page callbacks drive the curtain, spinner and failure panel. Login callbacks close the
        // hosting activity with a result code.
        mBBCiPlayerRadioWebViewClient = new BBCiPlayerRadioWebViewClient(mBbcId, mConfig,
                new PageInteractionListener() {
                    @Override
                    public void pageStarted() {
                        // Once a load has failed, page start and finish events leave the failure
                        // panel showing.
                        if (!mErrorLoading) {
                            showSpinner();
                        }
                    }

                    @Override
                    public void pageFinished() {
                        if (!mErrorLoading) {
                            hideSpinner();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        mErrorLoading = true;
                        showLoadFailed();
                    }

                    @Override
                    public void showPageTitleInActionBar(String newTitle) {
                        ActionBar actionBar = getActivity().getActionBar();
                        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
                        actionBar.setTitle(newTitle);
                    }

                    @Override
                    public void showAppIconInActionBar() {
                        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
                    }

                },
                new LoginSuccessListener() {
                    @Override
                    public void onLoginSuccess() {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onLoginCancelled() {
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });
        mWebView.setWebViewClient(mBBCiPlayerRadioWebViewClient);
        // The bridge is added before loadUrl so that the first page can call it.
        mWebView.addJavascriptInterface(new WebAppInterface(), JAVASCRIPT_INTERFACE_NAME);
        mWebView.loadUrl(mUrl);
    }

    private void hideSpinner() {
        Log.d(TAG, "hideSpinner()");
        // Runs only when the curtain or the spinner is visible with nonzero alpha. It snaps both
        // to fully opaque, so a half-finished fade-in jumps to full, and then fades both out after
        // a 500 ms delay over 500 ms.
        if ((mCurtain.getVisibility() == View.VISIBLE && mCurtain.getAlpha() > 0)
                || (mSpinner.getVisibility() == View.VISIBLE && mSpinner.getAlpha() > 0)
                ) {
            cancelAndNullAnimators();
            mCurtain.setVisibility(View.VISIBLE);
            mCurtain.setAlpha(1f);
            mSpinner.setVisibility(View.VISIBLE);
            mSpinner.setAlpha(1f);
            mLoadFailed.setVisibility(View.INVISIBLE);
            mFadeOutSpinner = mSpinner.animate().setInterpolator(new AccelerateInterpolator()).setStartDelay(500).alpha(0f).setDuration(500);
            mFadeOutCurtain = mCurtain.animate().setInterpolator(new AccelerateInterpolator()).setStartDelay(500).alpha(0f).setDuration(500);
        }
    }

    private void showSpinner() {
        Log.d(TAG, "showSpinner()");
        // The curtain becomes opaque at once, the spinner fades in over 500 ms, and the failure
        // panel is hidden.
        cancelAndNullAnimators();
        mSpinner.setVisibility(View.VISIBLE);
        mCurtain.setVisibility(View.VISIBLE);
        mLoadFailed.setVisibility(View.INVISIBLE);
        mCurtain.setAlpha(1f);
        mSpinner.setAlpha(0f);
        mFadeInSpinner = mSpinner.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(1f)
                .setDuration(500);
    }

    /**
     * Hides the spinner, keeps the curtain opaque and fades the failure panel in.
     */
    private void showLoadFailed() {
        Log.d(TAG, "showLoadFailed()");
        cancelAndNullAnimators();
        mSpinner.setVisibility(View.INVISIBLE);
        mCurtain.setVisibility(View.VISIBLE);
        mLoadFailed.setVisibility(View.VISIBLE);

        mCurtain.setAlpha(1f);
        mLoadFailed.setAlpha(0f);
        mFadeInLoadFailed = mLoadFailed.animate()
                .setInterpolator(new AccelerateInterpolator())
                .alpha(1f)
                .setDuration(500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Performs the same steps as refresh().
            showSpinner();
            mErrorLoading = false;
            mWebView.reload();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false, and does nothing, when the web view has no history to go back to.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mWebView.canGoBack()) {
            // Clearing the flag lets the spinner show again for the previous page.
            mErrorLoading = false;
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view pauses after the fragment does and resumes before it.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and drops the reference to it.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * This reload is public so that the try-again button and other callers can use it.
     */
    public void refresh() {
        Log.d(TAG, "refresh()");
        showSpinner();
        mErrorLoading = false;
        mWebView.reload();
    }

    public class WebAppInterface {
        private static final String INTERACTIVE = "interactive";

        /**
         * Called from JS once the page has been made safe for the web view;
         * hides the spinner and refreshes the menu on the UI thread.
         */
        @JavascriptInterface
        public void makeSafeForWebViewComplete() {
            Log.d(TAG, "makeSafeForWebViewComplete");
            // Posts the work to the UI thread, because views can only be changed there. The
            // activity null check skips the work once the fragment is detached.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The cast requires the host activity to be a RadioNavActionBarActivity.
                    RadioNavActionBarActivity activity = (RadioNavActionBarActivity) getActivity();
                    if (activity != null) {
                        if (!mErrorLoading) {
                            hideSpinner();
                        }
                        activity.refreshMenu();
                    }
                }

            });
        }

        @JavascriptInterface
        public void snippetPlaybackRequested() {
            Log.d(TAG, "snippetPlaybackRequested");
            // Sends the "stop" action to PlayerService when the page asks to play a snippet.
            Context context = getActivity();
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("stop");
            context.startService(intent);
        }

        @JavascriptInterface
        public void checkReadyState(String readyState) {
            // Only the "interactive" document ready state is acted on. Other states, such as
            // "loading" or "complete", are ignored.
            if (INTERACTIVE.equals(readyState)) {
                Log.d(TAG, "ready state: " + INTERACTIVE);
                mBBCiPlayerRadioWebViewClient.documentReady();
            }

        }
    }

    /**
     * Each animator is cancelled and its field is cleared, so no earlier fade can override the
     * state set next.
     */
    private void cancelAndNullAnimators() {
        Log.d(TAG, "cancelAndNullAnimators()");
        mFadeOutCurtain = cancelAndNullAnimator(mFadeOutCurtain);
        mFadeInSpinner = cancelAndNullAnimator(mFadeInSpinner);
        mFadeInLoadFailed = cancelAndNullAnimator(mFadeInLoadFailed);
        mFadeOutSpinner = cancelAndNullAnimator(mFadeOutSpinner);
    }

    /**
     * Always returns null, so that callers can cancel and clear a field in one assignment.
     */
    private ViewPropertyAnimator cancelAndNullAnimator(ViewPropertyAnimator anim) {
        if (anim != null) {
            anim.cancel();
        }
        anim = null;
        return anim;
    }

}
