/*
 * Shows an alert dialog fragment, recreates the activity as a configuration change would, and
 * checks that no fragment tagged "alert" survives. One test does this with the framework fragment
 * manager, the other with the support library one. The main looper is idled after show and after
 * recreate, because fragment transactions and dialog showing are posted rather than run at once.
 */
package uk.co.quarator.android.iplayerradio.dialogfragments;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogFragmentsTest {

    @Test
    public void anAlertDialogShowingWhenTheActivityIsRecreatedIsClosedInsteadOfCrashing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AlertDialogFragment frag = AlertDialogFragment.newInstance(controller.get());
        frag.getBuilder().setTitle("Sign in").setMessage("Sign in to keep your tracks");
        frag.show(controller.get().getFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means the restored fragment removed itself instead of being shown again.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void aCustomAlertDialogShowingWhenTheActivityIsRecreatedIsClosedInsteadOfShownBlank() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CustomAlertDialogFragment frag = new CustomAlertDialogFragment();
        frag.getBuilder().setTitle("Clear favourites").setPositiveButton("Continue", null);
        frag.show(controller.get().getSupportFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("alert"));
    }
}
