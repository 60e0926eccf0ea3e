package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Station page: a station opened from the list shows its tabs, on air from now/next, featured, most popular, clips, podcasts;
 * the track list of the programme on air, once loaded, is counted in the statistics.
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
}
