/*
 * Checks that a sort order picked on a category page also applies to that category's sub-category
 * pages. The test opens Music through the navigator rather than the drawer and waits for the Rock
 * page beside it to search as well. It then picks A-Z on the Music page's spinner. After that it
 * expects A-Z searches for both Music and Rock, and the A-Z document's episodes on screen.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

/**
 * A category's sort: the order picked on one page of the category is kept for the category, so
 * its other pages (the sub-categories) are sorted the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CategorySortTest {

    @Test
    public void anOrderPickedOnOnePageSortsTheCategorysOtherPages() throws Exception {
        BrowseHost.serve("../categories.json", "categories.json");
        BrowseHost.serve("category-popular.json", "popular.json");
        BrowseHost.serve("category-az.json", "episodes-page1.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).showCategories("music", "Music");
        // The Rock sub-category's popular search shows that its page exists beside Music before
        // the order changes.
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-popular.json?limit=10&category=rock"));
        AppHost.settle(500);
        AppHost.screenshot(activity, "category");

        // The spinner is taken from the list fragment found first, which is the Music page's.
        Spinner sort = (Spinner) AppHost.find(activity, CategoryListFragment.class).getView().findViewById(R.id.sort_spinner);
        // The entry is picked by its string resource, so the test follows whatever label the
        // spinner shows.
        BrowseHost.pick(sort, activity.getString(R.string.az));

        // A-Z on the Music page, and on the Rock page beside it.
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-az.json?page=1&genre=music&"));
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-az.json?page=1&genre=music_rock"));
        // The A-Z document's episodes (an hour long) listed under the picked order.
        AppHost.idleUntil(() -> AppHost.withText(sort.getRootView(), "1 hr") != null);
        AppHost.screenshot(activity, "category-sorted");
    }
}
