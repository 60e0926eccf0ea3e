/*
 * Drives the app to send stats and checks them on the shared server. It waits for the home page
 * view, plays the focused station and opens the clock screen from the drawer, waiting each time
 * for the matching request. It then switches sharing off in settings and clears the recorded
 * requests. Finally it repeats the play and the clock visit, and checks that no stats request
 * follows.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmInterstitialFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.SettingsFragment;

import static org.junit.Assert.assertFalse;

/**
 * Usage statistics: with sharing on, the app's page views and plays reach the stats URL (the
 * comScore URL, echo_cs_url) past the start, when the config's Echo flags have rebuilt the stats
 * listener; with the settings' sharing switch off they stop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StatsTest {

    @Test
    public void pageViewsAndPlaysAreSentUntilSharingIsSwitchedOff() throws Exception {
        MainActivity activity = AppHost.launch().get();
        // The home page view is sent after the start, so both the home fragment and its request
        // are awaited.
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.requested("name=home_page.page"));
        AppHost.settle(500);

        play(activity);
        AppHost.idleUntil(() -> AppHost.requested("action_name=play"));
        // Menu item 6 leads to the alarm clock screen, as the wait below checks.
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        AppHost.idleUntil(() -> AppHost.requested("name=radio.clock.page"));

        // The settings screen, by the app's navigator (its own control is the settings issue's).
        BrowseHost.navigator(activity).showSettingsModal();
        AppHost.idleUntil(() -> AppHost.find(activity, SettingsFragment.class) != null);
        AppHost.settle(300);
        CompoundButton sharing = activity.findViewById(R.id.settings_sharing_statistics);
        // Sharing starts on, so one click turns it off, as the assertion below checks.
        sharing.performClick();
        AppHost.settle(500);
        AppHost.screenshot(activity, "stats-sharing-off");
        assertFalse(sharing.isChecked());

        // Cleared here, so the final check sees only requests made after sharing was switched off.
        AppHost.server().requests().clear();
        activity.onBackPressed();
        // The two back presses close settings and the clock screen, until home is visible again.
        activity.onBackPressed();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class).isVisible());
        play(activity);
        BrowseHost.drawerControl(activity, R.id.menu_item_6);
        AppHost.idleUntil(() -> AppHost.find(activity, AlarmInterstitialFragment.class) != null);
        // There is no request to wait for here, so a fixed settle gives any stats request time to
        // be sent before the check.
        AppHost.settle(1000);
        AppHost.screenshot(activity, "stats-clock-not-sent");
        // "/stats" matches any stats request, whether a page view or a play.
        assertFalse(AppHost.server().requests().toString(), AppHost.requested("/stats"));
    }

    /** The play button of the home screen's focused station. */
    private static void play(MainActivity activity) {
        View programme = activity.findViewById(R.id.programme_view_2);
        programme.findViewById(R.id.on_air_play_button_layout).performClick();
    }
}
