/*
 * Creates a FadeVolumeService and registers it with the shadow application, so that binding to its
 * intent hands back the service's own binder. It then runs the cancel service's onHandleIntent and
 * idles the main looper, where bind callbacks are delivered. The fade service must end by stopping
 * itself.
 */
package uk.co.quarator.android.iplayerradio.alarmClock.volume;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FadeVolumeCancelIntentServiceTest {

    @Test
    public void aCancelIntentReachesTheFadeServiceAndStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        FadeVolumeService fade = Robolectric.buildService(FadeVolumeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FadeVolumeService.class),
                new ComponentName(app, FadeVolumeService.class), fade.onBind(null));

        Robolectric.buildService(FadeVolumeCancelIntentService.class).create().get().onHandleIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(fade).isStoppedBySelf());
    }
}
