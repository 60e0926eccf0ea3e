package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule.AllStationsScheduleTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Station page: a station opened from the list shows its tabs, on air from now/next, featured, most popular, clips, podcasts;
 * the track list of the programme on air, once loaded, is counted in the statistics; the tabs, slid
 * away as the schedule scrolls, come back when another day is picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationPageTest {

    @Test
    public void opensAStationWithItsTabs() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        BrowseHost.serve("popular.json", "popular.json");
        BrowseHost.serve("podcasts.json", "podcasts.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openStation(new StationId("station_one"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, StationFragment.class) != null && AppHost.requested("/radio/feeds/clips.json?"));
        AppHost.screenshot(activity, "station");
        AppHost.settle(500);
        assertTrue(BrowseHost.texts(AppHost.find(activity, StationFragment.class).getView()), AppHost.hasText(AppHost.find(activity, StationFragment.class).getView(), "Breakfast"));
    }

    @Test
    public void theTrackListOnAirIsCountedWhenItLoads() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        BrowseHost.serve("tracklist/e0001.json", "tracklist.json");
        BrowseHost.serve("nowplaying/station_one_fm.json", "nowplaying.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openStation(new StationId("station_one"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, StationFragment.class) != null && AppHost.requested("/radio/feeds/tracklist/e0001.json"));
        AppHost.idleUntil(() -> AppHost.requested("action_type=load&") && AppHost.requested("action_name=tracklist&"));
        AppHost.screenshot(activity, "station-on-air-tracks");
    }

    @Test
    public void theTabsComeBackWhenAnotherDayOfTheScheduleIsPicked() throws Exception {
        AllStationsScheduleTest.serveADayOfHours();
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openStation(new StationId("station_one"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, StationFragment.class) != null);
        View station = AppHost.find(activity, StationFragment.class).getView();
        AppHost.withText(station, "Schedule").performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, StationScheduleFragment.class) != null && AppHost.requested("/radio/feeds/schedule.json?page=1"));
        AppHost.settle(1000);
        View schedule = AppHost.find(activity, StationScheduleFragment.class).getView();
        View tabs = station.findViewById(R.id.view_pager_sliding_tabs_container);

        ((RecyclerView) schedule.findViewById(R.id.station_schedule_carousel)).scrollBy(0, 400);
        AppHost.settle(300);
        assertTrue(tabs.getTranslationY() < 0);
        ((RecyclerView) schedule.findViewById(R.id.day_picker)).getChildAt(1).performClick();
        AppHost.settle(1000);
        AppHost.screenshot(activity, "station-schedule-another-day");
        assertEquals(0f, tabs.getTranslationY(), 0f);
    }
}
