/*
 * Robolectric tests of the stations list on the home screen, with the now/next schedule served.
 * One test waits for the schedules request and a station logo to be fetched, then for a station
 * name and its programme to show. The other goes to the all-stations schedule through the drawer
 * and comes back home through the drawer, checking the stations list shows its programme again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule.AllStationsScheduleFragment;


/**
 * Stations list: each station of the feed, its programme on air now (now/next) and its logo; the
 * drawer's Home comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationsListTest {

    @Test
    public void showsEachStationWithItsNowAndNextAndLogo() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();

        // The requests are matched by substring, so any query after "schedules?" counts. Waiting
        // for the fetches first means the text check runs after the schedule and logo have been
        // asked for.
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.requested("/radio/nitro/schedules?") && AppHost.requested("/mdpi/station_one.png"));
        HomeFragment home = AppHost.find(activity, HomeFragment.class);
        AppHost.idleUntil(() -> AppHost.hasText(home.getView(), "One") && AppHost.hasText(home.getView(), "Breakfast"));
        AppHost.screenshot(activity, "stations");
    }

    @Test
    public void theDrawersHomeReturnsToTheStations() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.drawerControl(activity, R.id.menu_item_4);
        AppHost.idleUntil(() -> AppHost.find(activity, AllStationsScheduleFragment.class) != null);

        BrowseHost.drawerControl(activity, R.id.menu_item_1);
        // The schedule fragment must be gone before HomeFragment is looked up. The home fragment
        // found must then be visible and show its programme again.
        AppHost.idleUntil(() -> AppHost.find(activity, AllStationsScheduleFragment.class) == null);
        HomeFragment home = AppHost.find(activity, HomeFragment.class);
        AppHost.idleUntil(() -> home.isVisible() && AppHost.hasText(home.getView(), "Breakfast"));
        AppHost.screenshot(activity, "stations-home-from-drawer");
    }
}
