/*
 * Robolectric tests that start on an episode page and tap the "See all" of one of its modules.
 * Each then checks that the list fragment that opens shows the brand's items and that the list's
 * first page was requested from the feed. Both tests go through seeAll, which waits for the
 * module's content before looking for its button. They then wait on the new fragment's text, let
 * the screen settle and take a screenshot.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;

import static org.junit.Assert.assertTrue;

/**
 * A brand's episodes and clips: "See all" tapped under an episode page's more-episodes module
 * lists the brand's available episodes, under its clips module the brand's clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class BrandEpisodesTest {

    @Test
    public void seeAllEpisodesListsTheBrandsEpisodes() throws Exception {
        MainActivity activity = BrowseHost.startOnEpisodePage();
        seeAll(activity, R.id.more_episodes_module_list_view, "Tuesday");
        // The fragment is passed as a supplier, so it is looked up afresh on every check instead
        // of once, before it has opened.
        BrowseHost.waitForText(() -> AppHost.find(activity, AllEpisodesFragment.class), "Tuesday");
        BrowseHost.waitForText(() -> AppHost.find(activity, AllEpisodesFragment.class), "Monday");
        AppHost.settle(500);
        AppHost.screenshot(activity, "brand-episodes");
        // The list asks for page 1 of the brand's episodes, keyed by the brand's pid.
        assertTrue(AppHost.requested("/radio/feeds/episodes.json?pid=b0001&page=1"));
    }

    @Test
    public void seeAllClipsListsTheBrandsClips() throws Exception {
        MainActivity activity = BrowseHost.startOnEpisodePage();
        seeAll(activity, R.id.clips_view, "Best bit");
        BrowseHost.waitForText(() -> AppHost.find(activity, AllClipsFragment.class), "Best bit");
        AppHost.settle(500);
        AppHost.screenshot(activity, "brand-clips");
        assertTrue(AppHost.requested("/radio/feeds/clips.json?pid=b0001&page=1"));
    }

    /** Once the module shows its first item, scrolls the page down to its "See all" and taps it. */
    private static void seeAll(MainActivity activity, int module, String item) throws Exception {
        View page = AppHost.find(activity, OnDemandEntityFragment.class).getView();
        // The button is only looked for once the module shows its first item, so the search runs
        // over the module's loaded content.
        AppHost.idleUntil(() -> AppHost.hasText(page.findViewById(module), item));
        // Searching inside the module picks that module's own button. Searching the whole page
        // would return the first see_all_button in it, whichever module that belongs to.
        View seeAll = page.findViewById(module).findViewById(R.id.see_all_button);
        // The page's scroll view is moved until the button is on screen, and only then clicked.
        BrowseHost.bringOnScreen(page.findViewById(R.id.on_demand_episode_content_scroll_view), seeAll);
        seeAll.performClick();
    }
}
