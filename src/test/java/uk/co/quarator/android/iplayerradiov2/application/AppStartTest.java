/*
 * Checks the start from end to end. Creating the manifest's Application asks the server for
 * nothing. Launching MainActivity then loads the config, the station list and the first station's
 * schedule, until home shows that station's programme. Screenshots are taken along the way.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, as the device does it: the manifest's Application, then the launcher activity, whose
 * config loads from the stand-in server; each screen it reaches is drawn to target/screens
 * (config-loading.png, then home.png, the stations, the first one's programme on air shown).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AppStartTest {

    @BeforeClass
    public static void serverUpBeforeTheApplication() throws Exception {
        // Clears the requests that earlier test classes made on the shared server, so the checks
        // below see only this class's; server() also starts the server if needed.
        AppHost.server().requests().clear();
    }

    @Test
    public void startsAndShowsTheStations() throws Exception {
        // Robolectric has already created this Application before the test method runs.
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        // The Application fetched nothing while it was created, on the main thread.
        assertFalse(AppHost.server().requests().toString(), AppHost.requested("config.json"));

        // The first station's programme on air now.
        BrowseHost.serve("../nitro/schedules@sid=station_one_fm", "nownext.json");
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // Drawn straight after setup, before any idling, to catch the loading screen.
        AppHost.screenshot(activity, "config-loading");
        AppHost.idleUntil(app::isInitialized);
        // Home needs both the station list and a schedule request before it can show a programme.
        AppHost.idleUntil(() -> AppHost.requested("/radio/stations.json") && AppHost.requested("/radio/nitro/schedules"));
        HomeFragment home = AppHost.find(activity, HomeFragment.class);
        assertNotNull(home);
        AppHost.idleUntil(() -> AppHost.hasText(home.getView(), "Breakfast"));
        View programme = AppHost.withText(home.getView(), "Breakfast");
        // drawn once it has faded in
        BrowseHost.frames(activity, () -> programme.getAlpha() == 1f);
        assertTrue(BrowseHost.onScreen(programme));
        AppHost.screenshot(activity, "home-window");
        AppHost.screenshot(home, "home");

        // Checked last, so the config request must have come from the launch and not from the
        // Application's creation checked above.
        assertTrue(AppHost.requested("/radio/android/2.15.7/config.json"));
    }
}
