package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * All-stations schedule: today's broadcasts of a station, page by page from the schedule feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AllStationsScheduleTest {

    @Test
    public void showsTodaysScheduleOfAStation() throws Exception {
        BrowseHost.serve("schedule.json@page=1", "schedule-page1.json");
        BrowseHost.serve("schedule.json@page=2", "schedule-page2.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).resetStack();
        AppHost.idleUntil(() -> AppHost.find(activity, AllStationsScheduleFragment.class) != null && AppHost.requested("/radio/feeds/schedule.json?page=2&sid=station_one_fm"));
        AppHost.screenshot(activity, "schedule");
    }
}
