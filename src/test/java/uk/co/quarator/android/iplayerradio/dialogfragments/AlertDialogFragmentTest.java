package uk.co.quarator.android.iplayerradio.dialogfragments;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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
public class AlertDialogFragmentTest {

    @Test
    public void aDialogShowingWhenTheActivityIsRecreatedIsClosedInsteadOfCrashing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AlertDialogFragment frag = AlertDialogFragment.newInstance(controller.get());
        frag.getBuilder().setTitle("Sign in").setMessage("Sign in to keep your tracks");
        frag.show(controller.get().getFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getFragmentManager().findFragmentByTag("alert"));
    }
}
