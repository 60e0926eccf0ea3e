/*
 * Tests the radio alarm end to end under Robolectric, using the AppHost and BrowseHost helpers to
 * serve documents, advance the clock, wait for conditions, find fragments and take screenshots.
 * Each test first starts the main screen. The tests either walk the alarm settings UI or set the
 * AlarmScheduler directly and fire the PendingIntent recorded by the shadow alarm manager.
 * Robolectric only records started services, so the tests build each service by hand from its
 * recorded intent. The helper goesOff is the shared path to a ringing alarm, and startedService
 * consumes the recorded service queue as it searches.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.backup.BackUpAlarmService;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmInterstitialFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmSettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AllStationsDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.NightModeActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.media.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio alarm: set from the menu's Clock (the clock interstitial, then its alarm settings, the
 * volume by its slider), it is handed to the system's alarm clock; when it goes off, the receiver
 * and the alarm service play its station and open the night-mode clock, whose Stop ends it; when
 * the station's stream fails, the backup alarm sounds instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AlarmTest {

    /**
     * SELECTION is the document path the player asks for when resolving station two; STREAM is the
     * stream address written into that document and also the key for the shadow media player.
     */
    private static final String SELECTION = "radio/mediaselector/mobile-phone-main/station_two_fm";
    private static final String STREAM = "http://localhost:8765/radio/live/two.m3u8";

    @Test
    public void alarmIsSetFromTheClockMenuForTheChosenTimeAndStation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = started();
        // Opens the menu item for the clock interstitial, which holds the alarm and night clock
        // entries.
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        AppHost.settle(300);
        AppHost.screenshot(activity, "alarm-clock-interstitial");
        activity.findViewById(R.id.alarm_item).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmSettingsFragment.class) != null);
        AppHost.settle(300);

        activity.findViewById(R.id.alarm_station_container).performClick();
        AppHost.idleUntil(() -> {
            // The chooser shows its list 300 ms after loading starts: the clock moves on as it waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition itself advances the clock 100 ms per poll so that the chooser's
            // delayed list can appear; 2 is the number of stations the test expects the chooser to
            // list.
            return stations(activity) != null && stations(activity).getCount() == 2;
        });
        AppHost.settle(200);
        AppHost.screenshot(AppHost.find(activity, AllStationsDialogFragment.class).getDialog().getWindow().getDecorView(), "alarm-station-chooser");
        // Position 1 picks the second station, whose label is expected to read "Two".
        stations(activity).performItemClick(null, 1, 1);
        AppHost.settle(300);
        activity.findViewById(R.id.alarm_time_container).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 06:45 and presses the positive button, as a user confirming the picker would.
        time.updateTime(6, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.alarm_enabled).performClick();
        // The volume slider tapped at its middle: volume 6 of 1-10.
        AppHost.tap(activity.findViewById(R.id.volume_slider));
        // Waits until the chooser has closed and both labels show the new values before reading
        // any state.
        AppHost.idleUntil(() -> AppHost.find(activity, AllStationsDialogFragment.class) == null
                && "Two".equals(text(activity, R.id.alarm_station)) && "06:45".equals(text(activity, R.id.alarm_time)));
        AppHost.screenshot(activity, "alarm-settings");

        assertTrue(((CompoundButton) activity.findViewById(R.id.alarm_enabled)).isChecked());
        // The alarm must be handed to the system as an alarm clock, so it shows up as the next
        // alarm clock, firing at 06:45 in the default time zone.
        AlarmManager.AlarmClockInfo system = ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        assertNotNull("no alarm handed to the system", system);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(system.getTriggerTime());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals("station_two", AlarmSchedulerProvider.getScheduler(app).getState().getStation().stringValue());
        // The tap at the slider's middle must have stored volume 6.
        assertEquals(6, AlarmSchedulerProvider.getScheduler(app).getVolume());

        // Back on the clock screen, the alarm shows its time, and Night mode opens the night clock.
        activity.onBackPressed();
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmSettingsFragment.class) == null
                && AppHost.hasText(activity.findViewById(R.id.alarm_item), "06:45"));
        AppHost.screenshot(activity, "alarm-clock-set");
        activity.findViewById(R.id.night_clock_item).performClick();
        // Clicking the night clock item records a start of NightModeActivity, read back from the
        // shadow application.
        assertEquals(NightModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void midnightChosenFirstIsTheAlarmsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = started();
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        activity.findViewById(R.id.alarm_item).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmSettingsFragment.class) != null);
        AppHost.settle(300);
        // The alarm is at its default 07:00; the first time picked is midnight.
        activity.findViewById(R.id.alarm_time_container).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour zero is chosen as the first pick; both the label and, after waiting, the
        // scheduler's stored hour must be 0.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:00", text(activity, R.id.alarm_time));
        AppHost.idleUntil(() -> AlarmSchedulerProvider.getScheduler(app).getState().getAlarmTime().getHour() == 0);
    }

    @Test
    public void alarmGoesOffPlayingItsStationUnderTheNightClockThatStopsIt() throws Exception {
        // Serves a media selection with one HLS audio connection to STREAM.
        AppHost.document(SELECTION, "{\"media\": [{\"bitrate\": \"96\", \"kind\": \"audio\","
                + " \"connection\": [{\"href\": \"" + STREAM + "\", \"protocol\": \"http\", \"transferFormat\": \"hls\"}]}]}");
        // What a device's player does with the stream: it is there, and lasts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        started();
        goesOff(app);

        // The alarm service's request to start PlayerService is recorded; building the service
        // from that same intent runs what the alarm asked for.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 2);
        // Waits until the selection document has been fetched and playback has left IDLE, which
        // shows the station was resolved and started.
        AppHost.idleUntil(() -> AppHost.requested("/radio/mediaselector/mobile-phone-main/station_two_fm")
                && BBCiPlayerRadioApp.playbackServiceFrom(app).getPlaybackState() != PlaybackState.IDLE);
        Playable playing = PlayQueueLookup.resolvePlayQueue(app).getCurrentPlayable();
        assertEquals("station_two", playing.getStationId().stringValue());
        // Searching the queue drains it; no BackUpAlarmService start may appear while the station
        // plays.
        assertNull("the backup alarm sounds only when the station fails", startedService(app, BackUpAlarmService.class));

        // The app opens with the night-mode clock on top of its main screen.
        assertEquals(NightModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NightModeActivity night = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        AppHost.idleUntil(() -> night.findViewById(R.id.dismiss) != null && AppHost.hasText(night.getWindow().getDecorView(), "Snooze"));
        AppHost.screenshot(night, "alarm-night-clock");
        assertTrue(text(night, R.id.current_time).matches("\\d\\d:\\d\\d"));
        assertTrue("the night clock keeps the screen on",
                (night.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        night.findViewById(R.id.dismiss).performClick();
        AppHost.idleUntil(night::isFinishing);
        Intent stop = startedService(app, PlayerService.class);
        // Dismiss must send PlayerService the stop-and-clear intent; the two are compared by
        // action.
        assertEquals(PlayerService.createStopAndClearNotificationIntent(app).getAction(), stop.getAction());
    }

    @Test
    public void alarmPlaysAtTheVolumeSetForIt() throws Exception {
        AppHost.document(SELECTION, "{\"media\": [{\"bitrate\": \"96\", \"kind\": \"audio\","
                + " \"connection\": [{\"href\": \"" + STREAM + "\", \"protocol\": \"http\", \"transferFormat\": \"hls\"}]}]}");
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        started();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 1, so ending at the maximum proves the alarm raised it; level 10
        // is the top of the alarm's scale.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        AlarmSchedulerProvider.getScheduler(app).setVolumeLevel(10);
        goesOff(app);

        // Runs the recorded service starts, then advances the clock on each poll until the player
        // reports PLAYING.
        AppHost.runServices();
        AppHost.idleUntil(() -> {
            // The player's timers run on the main looper: the clock moves as it waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return BBCiPlayerRadioApp.playbackServiceFrom(app).getPlaybackState() == PlaybackState.PLAYING;
        });
        AppHost.settle(100);
        // Volume 10 of 10: the whole music stream.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backupAlarmSoundsWhenTheStationsStreamFails() throws Exception {
        // No media selection for the station: its stream can't be had.
        AppHost.document(SELECTION, null);
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        started();
        goesOff(app);
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        // Each poll drains the recorded services, so the wait ends only once a BackUpAlarmService
        // start is found.
        AppHost.idleUntil(() -> startedService(app, BackUpAlarmService.class) != null);
    }

    @Test
    public void deviceIsKeptAwakeFromTheAlarmUntilItsServiceRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        started();
        AlarmScheduler alarm = AlarmSchedulerProvider.getScheduler(app);
        alarm.setAlarmTime(new TimeOfDay(7, 30));
        alarm.setEnabled(true);
        // Sending the scheduled operation directly fires the alarm now, whatever its set time.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        AppHost.settle(100);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must be taken when the alarm fires and released once
        // RadioAlarmPlayerService has handled its start command.
        assertTrue("no wake lock held for the alarm's service", lock != null && lock.isHeld());
        Robolectric.buildService(RadioAlarmPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertFalse(lock.isHeld());
    }

    private static MainActivity started() throws Exception {
        MainActivity activity = BrowseHost.start();
        // Gives the main screen 500 ms to finish loading before a test drives it.
        AppHost.settle(500);
        return activity;
    }

    /** Sets an alarm for station two and lets the system's alarm clock go off. */
    private static AlarmScheduler goesOff(Application app) throws Exception {
        AlarmScheduler alarm = AlarmSchedulerProvider.getScheduler(app);
        alarm.setStationId("station_two");
        // The time only serves to get an alarm scheduled; the alarm fires at once because its
        // operation is sent by hand.
        alarm.setAlarmTime(new TimeOfDay(7, 30));
        alarm.setEnabled(true);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        AppHost.settle(100);
        // The first recorded service must be the alarm player; starting it by hand is what sets
        // the alarm ringing.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RadioAlarmPlayerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RadioAlarmPlayerService.class, service).create().startCommand(0, 1);
        AppHost.idleUntil(alarm::isRinging);
        return alarm;
    }

    private static Intent startedService(Application app, Class<?> type) {
        // Takes recorded service starts one by one, discarding the others, and returns the first
        // of the given class, or null once the queue is empty. Intents taken here are gone for
        // later calls.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static ListView stations(MainActivity activity) {
        AllStationsDialogFragment chooser = AppHost.find(activity, AllStationsDialogFragment.class);
        // Null while the chooser isn't shown or its dialog isn't built yet, so the idleUntil
        // conditions can poll it safely.
        return chooser == null || chooser.getDialog() == null ? null : (ListView) chooser.getDialog().findViewById(R.id.all_radio_stations_list);
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns the label's CharSequence into a String, so it can be compared with
        // equals.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
