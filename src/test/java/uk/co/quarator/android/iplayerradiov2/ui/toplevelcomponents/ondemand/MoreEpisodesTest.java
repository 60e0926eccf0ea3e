/*
 * Drives the main activity under Robolectric from a collection's list to a programme's page and on
 * to its brand's full episode list. At each step it waits until the expected text is on screen
 * before acting. Every feed the path touches gets a fixture before the activity starts. Each wait
 * is followed by a short settle, so layout and animations are done before the next tap or
 * screenshot.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes.AllEpisodesFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * From a list, a programme's page and its brand's episodes: a tap on the programme's cell opens
 * its page; the page's more-episodes module shows once its feed has loaded, and its "See all"
 * opens the brand's episodes, with no failed-to-load view over them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MoreEpisodesTest {

    @Test
    public void aCellOpensItsPageWhoseMoreEpisodesOpenTheBrandsEpisodes() throws Exception {
        // All fixtures are registered before start(), so every request made while the activity
        // comes up can be answered.
        BrowseHost.serve("collections.json", "collections.json");
        // The same first episodes page answers both the collection's programmes and the brand's
        // first page of episodes, so both lists show the same entries.
        BrowseHost.serve("collection-programmes.json", "episodes-page1.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        // The brand's own programmes request, told apart from the plain programmes feed by its
        // pid, gets its own fixture.
        BrowseHost.serve("programmes.json@pid=b0001", "brand.json");
        BrowseHost.serve("episodes.json@page=1", "episodes-page1.json");
        BrowseHost.serve("episodes.json@page=2", "episodes-page2.json");
        MainActivity activity = BrowseHost.start();
        // The collection is opened directly through the navigator with an empty link, with no taps
        // through the menu.
        BrowseHost.navigator(activity).openCollection(new CollectionId("c0001"), LinkFactory.createEmptyLink());
        // The list's cell text comes first; the half-second settle after it lets the list finish
        // layout before the tap.
        AppHost.idleUntil(() -> AppHost.withText(activity.getWindow().getDecorView(), "Monday") != null);
        AppHost.settle(500);

        // The text is no button: the tap lands on the cell around it.
        BrowseHost.tapCell(activity.getWindow().getDecorView(), "Monday");
        // The page's view can only be read once the fragment exists, so the lookup waits for it
        // first.
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null);
        View page = AppHost.find(activity, OnDemandEntityFragment.class).getView();
        // This view is captured once and reused by the later waits, so they assume the module
        // stays the same view within the page.
        View moreEpisodes = page.findViewById(R.id.more_episodes_module_list_view);
        // Being shown is not enough: the module can be visible before its own feed has filled it,
        // so the wait also needs the other episode's text.
        AppHost.idleUntil(() -> moreEpisodes.isShown() && AppHost.withText(moreEpisodes, "Tuesday") != null);
        AppHost.settle(500);
        AppHost.screenshot(activity, "programme-more-episodes");

        // The See all button sits below the fold of the page's scroll view, so it is scrolled into
        // view before the click.
        BrowseHost.bringOnScreen(page.findViewById(R.id.on_demand_episode_content_scroll_view), moreEpisodes.findViewById(R.id.see_all_button));
        moreEpisodes.findViewById(R.id.see_all_button).performClick();
        // Both conditions are needed: the episodes fragment appears before its list has loaded.
        AppHost.idleUntil(() -> AppHost.find(activity, AllEpisodesFragment.class) != null
                && AppHost.withText(AppHost.find(activity, AllEpisodesFragment.class).getView(), "Tuesday") != null);
        AppHost.settle(500);
        AppHost.screenshot(activity, "brand-episodes-see-all");
        View episodes = AppHost.find(activity, AllEpisodesFragment.class).getView();
        assertTrue(AppHost.withText(episodes, "Tuesday").isShown());
        // Retry may be absent or only hidden; either passes, and only a shown Retry fails the
        // test.
        View retry = AppHost.withText(episodes, "Retry");
        assertTrue(retry == null || !retry.isShown());
    }
}
