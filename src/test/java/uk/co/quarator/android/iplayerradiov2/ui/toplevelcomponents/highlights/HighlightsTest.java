/*
 * Checks the Highlights area reached from the drawer. The first test serves the promotions and
 * what they refer to. It checks that each promotion is filled from its programme lookup and image,
 * and that the promotion titled "Gone" is not shown. The second test opens the Most popular tab
 * and checks the first page of the popular feed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Highlights, from the drawer: the featured promotions, each with its programme (an unavailable
 * episode's promotion left out), and the most popular tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HighlightsTest {

    @Test
    public void showsThePromotions() throws Exception {
        BrowseHost.serve("promotions.json", "promotions.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("images.json", "images.json");
        BrowseHost.serve("collections.json", "collections.json");
        MainActivity activity = BrowseHost.start();

        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Highlights");
        BrowseHost.waitForText(() -> AppHost.find(activity, FeaturedFragment.class), "Best of");
        // These are programme lookups by pid for the promoted episodes; the text check after them
        // depends on that programme data.
        AppHost.idleUntil(() -> AppHost.requested("pid=e0001") && AppHost.requested("pid=e0003"));
        BrowseHost.waitForText(() -> AppHost.find(activity, FeaturedFragment.class), "Monday's show");
        // Half a second for images and layout to finish before the screenshot.
        AppHost.settle(500);
        AppHost.screenshot(activity, "highlights");
        assertFalse(AppHost.hasText(AppHost.find(activity, FeaturedFragment.class).getView(), "Gone"));
        // A promotion is drawn with the image of the programme it promotes.
        AppHost.idleUntil(() -> AppHost.requested("/radio/images/320x180/e0001.jpg"));
    }

    @Test
    public void mostPopularTabShowsThePopularProgrammes() throws Exception {
        BrowseHost.serve("../stations.json", "stations.json");
        BrowseHost.serve("popular.json", "popular.json");
        MainActivity activity = BrowseHost.start();

        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Highlights");
        // The tab is tapped by its label, so this waits until the station tabs have drawn it.
        BrowseHost.waitForText(() -> AppHost.find(activity, StationTabsFragment.class), "Most popular");
        BrowseHost.tap(AppHost.find(activity, StationTabsFragment.class).getView(), "Most popular");
        // The expected text joins the programme's duration and its station with " | ", so it
        // checks how each row is put together.
        BrowseHost.waitForText(() -> AppHost.find(activity, MostPopularFragment.class), "30 min | Radio 1");
        AppHost.screenshot(activity, "most-popular");
        // limit=10 with offset=0 is the first page of the popular feed.
        assertTrue(AppHost.requested("/radio/feeds/popular.json?limit=10&offset=0"));
    }
}
