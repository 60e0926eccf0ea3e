package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * All-stations schedule: today's broadcasts of a station, page by page from the schedule feed; the
 * station picker, slid away as the list scrolls, comes back when another day is picked.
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

    @Test
    public void theStationPickerComesBackWhenAnotherDayIsPicked() throws Exception {
        serveADayOfHours();
        MainActivity activity = BrowseHost.start();
        AccountHost.drawer(activity, R.id.menu_item_4);
        AppHost.idleUntil(() -> AppHost.find(activity, AllStationsScheduleFragment.class) != null && AppHost.requested("/radio/feeds/schedule.json?page=1&sid=station_one_fm"));
        AppHost.settle(500);
        View schedule = AppHost.find(activity, AllStationsScheduleFragment.class).getView();
        View stations = schedule.findViewById(R.id.circular_stations_list_view);

        ((RecyclerView) schedule.findViewById(R.id.station_schedule_carousel)).scrollBy(0, 400);
        AppHost.settle(300);
        AppHost.screenshot(activity, "schedule-scrolled");
        assertTrue(stations.getTranslationY() < 0);

        RecyclerView days = schedule.findViewById(R.id.day_picker);
        assertTrue(BrowseHost.texts(days), BrowseHost.texts(days.getChildAt(1)).startsWith("Yesterday"));
        days.getChildAt(1).performClick();
        AppHost.settle(1000);
        AppHost.screenshot(activity, "schedule-another-day");
        assertEquals(0f, stations.getTranslationY(), 0f);
    }

    /** A schedule of one broadcast an hour, a list that scrolls. */
    public static void serveADayOfHours() throws Exception {
        StringBuilder hours = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            hours.append(hour == 0 ? "" : ",").append(String.format("{\"pid\": \"s%02d\", \"item_type\": \"broadcast\","
                    + " \"published_time\": {\"start\": \"2020-05-04T%02d:00:00Z\", \"end\": \"2020-05-04T%02d:59:00Z\"}}", hour, hour, hour));
        }
        AppHost.document("radio/feeds/schedule.json@page=1", "{\"nitro\": {\"results\": {\"items\": [" + hours + "]}}}");
    }
}
