package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

import static org.junit.Assert.assertTrue;

/**
 * Track list: the tracks played in an episode, from its tracklist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class TrackListTest {

    @Test
    public void listsTheTracksOfAnEpisode() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("tracklist/e0001.json", "tracklist.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).showStationProgramme(new StationId("station_one"), new ProgrammeId("e0001"), PlayMode.ONDEMAND);
        AppHost.idleUntil(() -> AppHost.find(activity, AllTracksFragment.class) != null && AppHost.requested("/radio/feeds/tracklist/e0001.json"));
        AppHost.settle(500);
        AppHost.screenshot(activity, "tracks");
        assertTrue(BrowseHost.texts(AppHost.find(activity, AllTracksFragment.class).getView()),
                AppHost.hasText(AppHost.find(activity, AllTracksFragment.class).getView(), "Song One"));
    }
}
