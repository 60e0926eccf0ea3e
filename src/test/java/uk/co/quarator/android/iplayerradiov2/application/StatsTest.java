package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.cache.PlaybackController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmInterstitialFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.SettingsFragment;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.echo.delegate.comscore.ComScoreDelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Usage statistics: with sharing on, the app's page views and plays reach the stats URL (the
 * comScore URL, echo_cs_url) past the start, when the config's Echo flags have rebuilt the stats
 * listener; with the settings' sharing switch off they stop. A station stopped is reported to
 * the comScore stream as an end, not a play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StatsTest {

    @Test
    public void pageViewsAndPlaysAreSentUntilSharingIsSwitchedOff() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.requested("name=home_page.page"));
        AppHost.settle(500);

        play(activity);
        AppHost.idleUntil(() -> AppHost.requested("action_name=play"));
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        AppHost.idleUntil(() -> AppHost.requested("name=radio.clock.page"));

        // The settings screen, by the app's navigator (its own control is the settings issue's).
        BrowseHost.navigator(activity).showSettingsModal();
        AppHost.idleUntil(() -> AppHost.find(activity, SettingsFragment.class) != null);
        AppHost.settle(300);
        CompoundButton sharing = activity.findViewById(R.id.settings_sharing_statistics);
        sharing.performClick();
        AppHost.settle(500);
        AppHost.screenshot(activity, "stats-sharing-off");
        assertFalse(sharing.isChecked());

        AppHost.server().requests().clear();
        activity.onBackPressed();
        activity.onBackPressed();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class).isVisible());
        play(activity);
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        AppHost.settle(1000);
        AppHost.screenshot(activity, "stats-clock-not-sent");
        assertFalse(AppHost.server().requests().toString(), AppHost.requested("/stats"));
    }

    @Test
    public void aStationStoppedFromTheMiniPlayerIsReportedAsEnded() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.requested("name=home_page.page"));
        // One process has one reporter: the Application's, given to the player before AppHost
        // unset the statics, is swapped for the one the pages report to.
        Field reporter = PlaybackController.class.getDeclaredField("player");
        reporter.setAccessible(true);
        reporter.set(((BBCiPlayerRadioApp) activity.getApplication()).getPlayerStats(), StatsReporter.getInstance(activity));
        AppHost.settle(500);
        play(activity);
        PlaybackService player = BBCiPlayerRadioApp.playbackServiceFrom(activity);
        AppHost.settle(200);
        AppHost.runServices();
        AppHost.idleUntil(() -> onClock() && player.getPlaybackState() == PlaybackState.PLAYING && "play".equals(streamEvent(activity)));

        activity.findViewById(R.id.pac_player_view).performClick();
        AppHost.idleUntil(() -> onClock() && player.getPlaybackState() == PlaybackState.IDLE);
        AppHost.settle(300);
        assertEquals("end", streamEvent(activity));
    }

    private static boolean onClock() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** The last playback event that the stats listener's comScore stream was given. */
    private static Object streamEvent(Context context) {
        try {
            Object listener = ((Collection<?>) field(StatsReporter.getInstance(context), "listeners")).iterator().next();
            for (Object delegate : (Collection<?>) field(field(listener, "tracker"), "delegates")) {
                if (delegate instanceof ComScoreDelegate) return field(field(delegate, "streamSense"), "state");
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The play button of the home screen's focused station. */
    private static void play(MainActivity activity) {
        View programme = activity.findViewById(R.id.programme_view_2);
        programme.findViewById(R.id.on_air_play_button_layout).performClick();
    }
}
