/*
 * Drives the app through Robolectric to a category's page and checks what it shows and what it
 * asks for. openMusic serves the station and category lists, starts the app and picks Music in the
 * drawer, and both tests begin there. Each test serves or withholds the category documents first,
 * because the page searches as soon as it opens. The first test follows the list from popular
 * order to Latest and checks the query each order sends. The second makes the search fail and
 * checks that a real tap on Retry sends the search again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.LongSupplier;

import standin.FeedServer;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Categories, from the drawer's category strip: a category shows its most popular programmes
 * from the category search, another sort order its own search; a failing search shows the
 * failed-to-load view, whose Retry a finger reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CategoriesTest {

    @Test
    public void showsTheProgrammesOfACategoryInEachSortOrder() throws Exception {
        // Both orders' documents are set up before the app starts, so the popular list shown first
        // and the Latest list after the spinner change each have an answer.
        BrowseHost.serve("category-popular.json", "popular.json");
        BrowseHost.serve("category-latest.json", "episodes-page2.json");
        MainActivity activity = openMusic();
        // Waits until the popular list has drawn an entry with "Tuesday". The fragment may not
        // exist yet, so the lambda looks it up again on each poll.
        BrowseHost.waitForText(() -> AppHost.find(activity, CategoryListFragment.class), "Tuesday");
        AppHost.screenshot(activity, "categories");
        // The popular order searches by limit and category.
        assertTrue(AppHost.requested("/radio/feeds/category-popular.json?limit=10&category=music"));

        // The user picks "Latest" in the sort spinner's list.
        BrowseHost.pick((Spinner) AppHost.find(activity, CategoryListFragment.class).getView().findViewById(R.id.sort_spinner), "Latest");
        // "Wednesday" comes only from the Latest document, so seeing it shows that the new order's
        // answer was drawn.
        BrowseHost.waitForText(() -> AppHost.find(activity, CategoryListFragment.class), "Wednesday");
        // in place of the most popular
        AppHost.idleUntil(() -> !AppHost.hasText(AppHost.find(activity, CategoryListFragment.class).getView(), "Tuesday"));
        AppHost.screenshot(activity, "categories-latest");
        // Latest asks by page and genre rather than by limit and category, so each order's query
        // is checked separately.
        assertTrue(AppHost.requested("/radio/feeds/category-latest.json?page=1&genre=music"));
    }

    @Test
    public void aFailingCategorySearchShowsTheFailedToLoadView() throws Exception {
        // The category search answers "not found".
        AppHost.document("radio/feeds/category-popular.json", null);
        MainActivity activity = openMusic();
        // The fragment is null until the page has made it, so the null check must come before
        // getView.
        AppHost.idleUntil(() -> AppHost.find(activity, CategoryListFragment.class) != null
                && AppHost.find(activity, CategoryListFragment.class).getView().findViewById(R.id.failed_to_load_view).isShown());
        AppHost.screenshot(activity, "categories-failed");
        assertTrue(AppHost.hasText(AppHost.find(activity, CategoryListFragment.class).getView(), "Retry"));

        // A finger on Retry, on the screen (the tab strip lies over the top of the page), asks again.
        FeedServer server = AppHost.server();
        // Counts the requests for the popular search. The count taken before the tap, and the wait
        // for it to grow, show that Retry sent a new search rather than the first failed request
        // being counted.
        LongSupplier asked = () -> server.requests().stream().filter(request -> request.contains("category-popular.json?limit=10&category=music")).count();
        long before = asked.getAsLong();
        View retry = AppHost.find(activity, CategoryListFragment.class).getView().findViewById(R.id.retry);
        AppHost.tapOnScreen(retry);
        AppHost.idleUntil(() -> asked.getAsLong() > before);
    }

    /** Starts the app and taps Music in the drawer's category strip. */
    private static MainActivity openMusic() throws Exception {
        BrowseHost.serve("../stations.json", "stations.json");
        BrowseHost.serve("../categories.json", "categories.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.openDrawer(activity);
        // The drawer's category strip fills only after categories.json has loaded, so this waits
        // frame by frame for Music before it is tapped.
        BrowseHost.frames(activity, () -> AppHost.hasText(activity.findViewById(R.id.category_picker), "Music"));
        BrowseHost.drawerItem(activity, "Music");
        // Returns once the categories page exists. Its list fragment may still be loading, so
        // callers wait for text or views themselves.
        AppHost.idleUntil(() -> AppHost.find(activity, CategoriesFragment.class) != null);
        return activity;
    }
}
