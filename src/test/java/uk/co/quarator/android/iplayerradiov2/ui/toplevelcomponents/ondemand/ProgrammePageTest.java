package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Programme page: an episode opened shows its title and synopsis; its track list, once loaded, is
 * counted in the statistics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ProgrammePageTest {

    @Test
    public void showsAnEpisode() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0001"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null && AppHost.requested("/radio/feeds/programmes.json?pid=e0001"));
        AppHost.screenshot(activity, "programme");
        AppHost.settle(500);
        assertTrue(BrowseHost.texts(AppHost.find(activity, OnDemandEntityFragment.class).getView()), AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Monday in short"));
    }

    @Test
    public void anEpisodesTrackListIsCountedWhenItLoads() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("tracklist/e0001.json", "tracklist.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0001"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null && AppHost.requested("/radio/feeds/tracklist/e0001.json"));
        AppHost.idleUntil(() -> AppHost.requested("action_name=Track%20list&"));
        AppHost.screenshot(activity, "programme-tracks");
    }
}
