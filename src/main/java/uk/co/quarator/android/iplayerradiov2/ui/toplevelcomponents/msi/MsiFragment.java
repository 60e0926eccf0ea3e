/*
 * Shows the sign-in prompt screen and records what the user does on it. On create it resolves the
 * sign-in policy, user id and app lifecycle from the context, chooses dismissible or required
 * mode, and hands these to a prompt controller that drives the inflated view. Button presses come
 * back as bus messages to the private subscriber methods, which log analytics and, for dismiss or
 * the explanation link, act on the sign-in policy. The controller is created in onCreate and given
 * its view in onCreateView, so that order must hold.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiAction;
import uk.co.quarator.android.iplayerradiov2.application.msi.SignInPolicy;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.lookup.AppLifecycleLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ReminderLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.util.SystemTimeSource;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.msi.MsiView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ActivityPlayerBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.BbcIdPromptController;

public final class MsiFragment extends BaseFragment {

    private static final String TAG = MsiFragment.class.getSimpleName();
    /**
     * Private bus for this fragment; the annotated subscriber methods below are registered on it
     * in onCreate.
     */
    private MessageBus messageBus = new MessageBus();
    private MsiAnalytics analytics;
    private BbcIdPromptController viewController;

    public MsiFragment() {
        // Binding runs in the constructor, before any lifecycle callback; of the three auth events
        // only a failed sign-in has an effect.
        ActivityPlayerBinder.bindPlayer(this, new AuthStateNotifier.AuthStateListener() {
            @Override
            public void onSignedIn() {
            }

            @Override
            public void onSignedOut(String message) {
            }

            @Override
            public void onSignInFailed(String message) {
                FragmentActivity activity = getActivity();
                // getActivity is null while the fragment is detached, so a failure reported then
                // shows no toast.
                if (activity != null) {
                    Toast.makeText(activity, R.string.login_failed_dialog_message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SignInPolicy reminder = ReminderLookup.resolveReminder(getContext());
        DownloadQueue userId = UserIdLookup.resolveUserId(getContext());
        MsiAction lifecycle = AppLifecycleLookup.resolveLifecycle(getContext());

        // A DISMISSIBLE requirement sets both the analytics page and the controller's dismissible
        // flag; any other requirement gives the required prompt, logged under the msi page.
        boolean dismissible = reminder.getRequirement() == SignInPolicy.SignInRequirement.DISMISSIBLE;
        analytics = new MsiAnalytics(this, dismissible);

        // Analytics is assigned first because the subscriber methods use it as soon as messages
        // are delivered.
        MessageSubscriber.register(this, messageBus);

        analytics.trackView();

        // Built here rather than in onCreateView, because onCreateView attaches the view to it and
        // always runs after onCreate.
        viewController = new BbcIdPromptController(
                this,
                dismissible,
                SettingsLookup.resolveSettings(getContext()),
                new SystemTimeSource(),
                userId,
                lifecycle
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.msi_fragment_view, container, false);

        // The cast requires the msi_view element in the layout to implement MsiView.
        MsiView view = (MsiView) layout.findViewById(R.id.msi_view);
        viewController.attachView(view);

        return layout;
    }

    @Override
    public void onDestroyView() {
        // The controller is told before the superclass finishes; a later onCreateView attaches a
        // fresh view to this same controller.
        viewController.onViewDestroyed();
        super.onDestroyView();
    }

    @MessageSubscriber.Subscribe
    private void onMsiSignInSelected(SignInMessage message) {
        analytics.trackSignInClick();
    }

    @MessageSubscriber.Subscribe
    private void onMsiRegisterSelected(RegisterMessage message) {
        analytics.trackRegisterClick();
    }

    @MessageSubscriber.Subscribe
    private void onMsiDismissSelected(DismissMessage message) {
        // Logs the credit count first, then resolves the policy afresh from the context and marks
        // the prompt dismissed.
        analytics.trackDismiss(message.getCredits());
        SignInPolicy reminder = ReminderLookup.resolveReminder(getContext());
        reminder.dismiss();
    }

    @MessageSubscriber.Subscribe
    private void onWhySignInSelected(WhySignInMessage message) {

        SignInPolicy reminder = ReminderLookup.resolveReminder(getContext());

        // Opens the policy's sign-in URL in whichever activity handles a plain view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reminder.getSignInUrl()));

        startActivity(intent);
    }
}
