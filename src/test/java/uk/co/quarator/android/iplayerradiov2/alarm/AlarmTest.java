package uk.co.quarator.android.iplayerradiov2.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.NightModeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio alarm: set for a station, it is handed to the system's alarm clock; when it goes off,
 * the receiver starts the alarm service, which rings: the app opens with the night-mode clock on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AlarmTest {

    @Test
    public void anAlarmThatGoesOffOpensTheNightModeClock() throws Exception {
        AppHost.install();
        Application app = RuntimeEnvironment.getApplication();
        AlarmScheduler alarm = AlarmSchedulerProvider.getScheduler(app);
        alarm.setStationId("station_two");
        alarm.setAlarmTime(new TimeOfDay(7, 30));
        alarm.setEnabled(true);

        ShadowAlarmManager system = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = system.getNextScheduledAlarm();
        assertNotNull("no alarm handed to the system", next);
        next.operation.send();
        AppHost.settle(100);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RadioAlarmPlayerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RadioAlarmPlayerService.class, service).create().startCommand(0, 1);
        AppHost.settle(100);

        assertTrue(alarm.isRinging());
        // The night-mode clock is the top of the started task.
        assertEquals(NightModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
