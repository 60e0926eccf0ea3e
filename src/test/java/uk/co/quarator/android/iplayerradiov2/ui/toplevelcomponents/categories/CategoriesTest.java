package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Categories: a category opened shows its most popular programmes from the category search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CategoriesTest {

    @Test
    public void showsTheProgrammesOfACategory() throws Exception {
        BrowseHost.serve("categories.json", "categories.json");
        BrowseHost.serve("category-popular.json", "popular.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openPage("music", "Music");
        AppHost.idleUntil(() -> AppHost.find(activity, CategoriesFragment.class) != null);
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-popular.json?limit=10&category=music"));
        AppHost.screenshot(activity, "categories");
        // Each programme found is drawn with its image.
        AppHost.idleUntil(() -> AppHost.requested("/m0001.jpg"));
    }
}
