/*
 * Runs DelayedTask against a bare ActivityCallbacks that the test fires by hand, while moving
 * Robolectric's main-looper clock. Each timeout is counted. Ticking needs both the screen's resume
 * and the task's own resume. The test switches these on and off in turn and checks that the count
 * grows only while both hold.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.HasActivityCallbacks;

/**
 * The once-a-second timers of the now-playing screens (live position, sleep-timer countdown) tick
 * only while the screen is resumed and the timer is wanted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayedTaskTest {

    /**
     * Counts onTimeout calls. JUnit makes a fresh instance for each test method, so the count
     * starts at zero.
     */
    private int ticks;

    @Test
    public void ticksOnlyWhileTheScreenIsResumedAndTheTimerIsActive() {
        final ActivityCallbacks callbacks = new ActivityCallbacks();
        DelayedTask task = new DelayedTask(new HasActivityCallbacks() {
            @Override
            public ActivityCallbacks getActivityCallbacks() {
                return callbacks;
            }
        }, 1000L, new DelayedTask.DelayedTaskCallback() {
            @Override
            public void onTimeout() {
                ticks++;
            }
        });

        task.resume();
        // The task is resumed here but the screen is not, so three seconds pass with no ticks.
        idle(3000);
        assertEquals("not ticking before the screen is resumed", 0, ticks);

        callbacks.dispatchResume();
        idle(3000);
        // Three seconds at a 1000 ms period gives ticks at 1000, 2000 and 3000 ms, hence 3.
        assertEquals(3, ticks);

        callbacks.dispatchPause();
        idle(3000);
        assertEquals("not ticking while paused", 3, ticks);

        // The screen is resumed again but the task is paused, so only the task's own state keeps
        // it from ticking.
        callbacks.dispatchResume();
        task.pause();
        idle(3000);
        assertEquals("not ticking once the timer is no longer wanted", 3, ticks);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every message that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
