package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;


/**
 * Stations list: each station of the feed, its programme on air now (now/next) and its logo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationsListTest {

    @Test
    public void showsEachStationWithItsNowAndNextAndLogo() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();

        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.requested("/radio/nitro/schedules?") && AppHost.requested("/mdpi/station_one.png"));
        HomeFragment home = AppHost.find(activity, HomeFragment.class);
        AppHost.idleUntil(() -> AppHost.hasText(home.getView(), "One") && AppHost.hasText(home.getView(), "Breakfast"));
        AppHost.screenshot(activity, "stations");
    }
}
