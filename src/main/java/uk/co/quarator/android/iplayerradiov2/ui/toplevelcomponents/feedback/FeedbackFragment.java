/*
 * Shows the feedback screen as an untitled, fixed-size dialog around a web view and reports its
 * use to analytics. newInstance stores a stats key in the arguments. onAttach, which Android runs
 * before onCreate, reads that key to build the FeedbackTracker that the later callbacks use.
 * onCreate wires the FeedbackController with an email sender and with listeners for closing,
 * tracking and link clicks. onCreateView binds the inflated web view to that controller, and
 * onDestroyView unbinds it and reports the page exit.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.util.EmailFeedbackSender;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.webview.WebViewErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.feedback.FeedbackController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview.WebViewEventListener;

public final class FeedbackFragment extends BaseDialogFragment {

    /* package */ FeedbackTracker feedbackTracker;
    /* package */ FeedbackController viewController;

    /* package */ ComponentController stateCache = new ComponentController(this, this);

    /**
     * The key is kept in the arguments bundle so it survives the system re-creating the fragment;
     * onAttach reads it back under the same name.
     */
    public static FeedbackFragment newInstance(long statsStateKey) {
        final Bundle bundle = new Bundle();
        bundle.putLong("stats_state_key", statsStateKey);

        final FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MutableDependencies dependencies = createViewController();

        viewController = new FeedbackController(dependencies, this);
        final EmailFeedbackSender feedbackListener = new EmailFeedbackSender(getActivity());
        viewController.setFeedbackListener(feedbackListener);
        viewController.setFeedbackCloseListener(new FeedbackController.FeedbackCloseListener() {
            @Override public void onClose() {
                // The tracker already exists here, because onAttach runs before onCreate.
                feedbackTracker.trackEmailFeedback();
            }
        });
        viewController.setOnCloseListener(new WebViewErrorView.WebViewCloseListener() {
            @Override
            public void onWebViewClosed() {
                dismiss();
            }
        });
        viewController.setWebViewEventListener(new WebViewEventListener() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // Every URL the web view asks about is sent to an external app instead of being
                // loaded in the dialog.
                openUrl(url);
                return true; // we handled the URL
            }
        });

        // DialogFragment reads the style when it builds its dialog, so it has to be set here,
        // before the view is created.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        DialogSizer.setSizeOnStart(this,
                getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_width),
                getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_height)
        );
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Returns only the dependency set, tied to stateCache's task queue; onCreate builds the
     * controller itself.
     */
    private MutableDependencies createViewController() {
        return ComponentProvider.createDependencies(getActivity(), stateCache.getTaskQueue());
    }

    @Override public void onResume() {
        super.onResume();
        // Counts a page view each time the dialog comes back to the foreground, not only when it
        // is first shown.
        feedbackTracker.trackPageView();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        feedbackTracker = new FeedbackTracker(this, getArguments().getLong("stats_state_key"));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.feedback, container, false);
        final WebViewErrorView errorView = (WebViewErrorView) view.findViewById(R.id.feedback);
        viewController.bindView(errorView);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        viewController.onViewDestroyed();
        // Restores the reporter's page state under the key passed to newInstance, after the
        // controller has released the view.
        feedbackTracker.trackPageExit();
    }
}
