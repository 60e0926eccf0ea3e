/*
 * Checks how MainPresenter switches between app states through its LoadingView and fragment
 * manager. RecordingLoadingView logs show and hide calls in order, so each assertion reads the
 * whole sequence. The dialog test runs a real FragmentActivity whose MessageHandler collects what
 * the dialog sends. The plain Application in @Config keeps the app's own start-up out of these
 * tests.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import uk.co.quarator.android.iplayerradiov2.application.StatusListener.StatusInfo;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.dialogs.ConfirmDialogFragment;

/**
 * The start's screen switcher: the loading view stays up while the app is loading or killed and
 * comes down for the main app or the sign-in screen; a killed app shows its dialog once, and the
 * dialog's button goes to the activity (which then opens the store link and finishes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPresenterTest {

    /** Stands where MainActivity does: the host of the presenter's fragments and their messages. */
    public static class Host extends FragmentActivity implements MessageHandler {
        /**
         * Every message that reaches the activity, in arrival order; the dialog test expects
         * exactly one.
         */
        final List<BaseMessage> messages = new ArrayList<BaseMessage>();

        @Override
        public void handle(BaseMessage message) {
            messages.add(message);
        }
    }

    static class RecordingLoadingView implements LoadingView {
        /**
         * Calls recorded as "show" and "hide" in order, and compared through toString, for example
         * "[show, hide]".
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void showLoading() {
            calls.add("show");
        }

        @Override
        public void hideLoading() {
            calls.add("hide");
        }
    }

    @Test
    public void theLoadingViewIsUpOnlyWhileLoadingOrKilled() {
        RecordingLoadingView loading = new RecordingLoadingView();
        // No fragment manager is given, so this test uses only states that open no dialog.
        MainPresenter presenter = new MainPresenter(null, loading);

        presenter.showLoading();
        presenter.setState(AppState.KILLED);
        assertEquals("loading to killed keeps the spinner", "[show]", loading.calls.toString());

        // Leaving KILLED for MAIN_APP adds the single hide. Moving on to MSI and restoring state
        // add nothing, so a view that is already hidden is not hidden twice.
        presenter.setState(AppState.MAIN_APP);
        presenter.setState(AppState.MSI);
        presenter.restoreState();
        assertEquals("[show, hide]", loading.calls.toString());

        presenter.setState(AppState.LOADING);
        assertEquals("[show, hide, show]", loading.calls.toString());
        assertEquals(AppState.LOADING, presenter.getState());
    }

    @Test
    public void aKilledAppShowsOneDialogWhoseButtonReachesTheActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecordingLoadingView loading = new RecordingLoadingView();
        MainPresenter presenter = new MainPresenter(host.getSupportFragmentManager(), loading);
        StatusInfo status = new StatusInfo();
        status.title = "Update needed";
        status.message = "This version no longer works.";
        status.buttonText = "Update";

        presenter.showLoading();
        presenter.showAppKilled(status);
        // Idling between the two calls commits the first dialog's transaction, and the manager
        // ends up holding a single fragment after the repeated call.
        ShadowLooper.idleMainLooper();
        presenter.showAppKilled(status);
        ShadowLooper.idleMainLooper();

        assertEquals(AppState.KILLED, presenter.getState());
        assertEquals("the spinner stays behind the dialog", "[show]", loading.calls.toString());
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("app_killed_dialogue");
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());

        // The positive button sends a ConfirmMessage up to the host's handle; idling runs it
        // before the count is checked.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.messages.size());
        assertTrue(host.messages.get(0) instanceof ConfirmDialogFragment.ConfirmMessage);
    }
}
