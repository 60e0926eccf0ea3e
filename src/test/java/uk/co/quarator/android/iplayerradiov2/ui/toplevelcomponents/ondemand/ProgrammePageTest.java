package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationClipsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationFragment;

import static org.junit.Assert.assertTrue;

/**
 * Programme pages: an episode's promotion tapped in the highlights opens the episode's page (title,
 * synopsis, its tracks, its brand's episodes and clips; its track list, once loaded, counted in the
 * statistics); its episode added to the listen list stays shown as added when another programme is
 * added, as its followed brand does when another is followed; a clip tapped in a station's clips
 * opens the clip's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ProgrammePageTest {

    @Test
    public void anEpisodeTappedInTheHighlightsOpensItsPage() throws Exception {
        MainActivity activity = BrowseHost.startOnEpisodePage();
        BrowseHost.waitForText(() -> AppHost.find(activity, OnDemandEntityFragment.class), "Song One");
        BrowseHost.waitForText(() -> AppHost.find(activity, OnDemandEntityFragment.class), "Best bit");
        View page = AppHost.find(activity, OnDemandEntityFragment.class).getView();
        // The brand's other episode, in the more-episodes module (its own request), and its clip in the clips module.
        AppHost.idleUntil(() -> AppHost.hasText(page.findViewById(R.id.more_episodes_module_list_view), "Tuesday"));
        AppHost.screenshot(activity, "programme");
        assertTrue(AppHost.hasText(page, "Breakfast"));
        assertTrue(AppHost.hasText(page.findViewById(R.id.clips_view), "Best bit"));
        // Its track list, loaded, is counted in the statistics.
        AppHost.idleUntil(() -> AppHost.requested("action_name=Track%20list&"));
    }

    @Test
    public void anEpisodeAddedToTheListenListStaysAddedWhenAnotherIsAdded() throws Exception {
        MainActivity activity = BrowseHost.startOnEpisodePage();
        OnDemandEntityFragment page = AppHost.find(activity, OnDemandEntityFragment.class);
        AppHost.idleUntil(() -> AppHost.hasText(page.getView(), "Add to my radio"));
        // Monday (e0001), the page's episode, added to the listen list, then Tuesday (e0002).
        page.onFavouriteChanged(new ProgrammeId("e0001"), ListOperation.ADD, ListOperationResult.SUCCESS);
        page.onFavouriteChanged(new ProgrammeId("e0002"), ListOperation.ADD, ListOperationResult.SUCCESS);
        assertTrue(AppHost.hasText(page.getView(), "Added to my radio"));
        // Its brand (b0001) followed instead, then another brand.
        page.onFavouriteChanged(new ProgrammeId("e0001"), ListOperation.REMOVE, ListOperationResult.SUCCESS);
        page.onFollowChanged(new TlecId("b0001"), ListChange.ADD, ListChangeResult.SUCCESS);
        page.onFollowChanged(new TlecId("b0002"), ListChange.ADD, ListChangeResult.SUCCESS);
        assertTrue(AppHost.hasText(page.getView(), "Added to my radio"));
    }

    @Test
    public void aClipTappedInAStationsClipsOpensItsPage() throws Exception {
        BrowseHost.serve("../stations.json", "stations.json");
        BrowseHost.serve("clips.json", "clips.json");
        BrowseHost.serve("programmes.json@pid=x0001", "clips.json");
        MainActivity activity = BrowseHost.start();
        StationFragment station = BrowseHost.openStation(activity);
        BrowseHost.waitForText(() -> station, "Clips");
        // The tab strip, wider than the screen, dragged until its Clips tab shows.
        View tabs = station.getView().findViewById(R.id.view_pager_sliding_tabs);
        BrowseHost.bringOnScreen(tabs, AppHost.withText(tabs, "Clips"));
        BrowseHost.tap(tabs, "Clips");
        BrowseHost.waitForText(() -> AppHost.find(activity, StationClipsFragment.class), "Best bit");

        BrowseHost.tapCell(AppHost.find(activity, StationClipsFragment.class).getView(), "Best bit");
        BrowseHost.waitForText(() -> AppHost.find(activity, OnDemandEntityFragment.class), "The best bit");
        AppHost.screenshot(activity, "clip");
        assertTrue(AppHost.requested("/radio/feeds/programmes.json?pid=x0001"));
    }
}
