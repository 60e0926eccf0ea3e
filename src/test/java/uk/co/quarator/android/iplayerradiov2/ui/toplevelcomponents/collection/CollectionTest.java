/*
 * Opens Highlights from the drawer, taps the "Best of" promotion and checks the collection page it
 * opens. All five documents are served before start. The promotions, their programmes, their
 * images and the collection details are all read before the promotion can be shown and tapped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.FeaturedFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Collections: a collection's promotion tapped in the highlights opens the collection, with its
 * title and programmes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CollectionTest {

    @Test
    public void showsACollectionsProgrammes() throws Exception {
        BrowseHost.serve("promotions.json", "promotions.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("images.json", "images.json");
        BrowseHost.serve("collections.json", "collections.json");
        BrowseHost.serve("collection-programmes.json", "episodes-page1.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Highlights");
        BrowseHost.waitForText(() -> AppHost.find(activity, FeaturedFragment.class), "Best of");

        // Taps the promotion's cell by its text. The collection page then asks for its programmes
        // by the collection's group id.
        BrowseHost.tapCell(AppHost.find(activity, FeaturedFragment.class).getView(), "Best of");
        // "Tuesday" comes from the collection's programme list, so this shows that the list loaded
        // before the title is checked.
        BrowseHost.waitForText(() -> AppHost.find(activity, CollectionFragment.class), "Tuesday");
        // The collection's title, from its own request.
        BrowseHost.waitForText(() -> AppHost.find(activity, CollectionFragment.class), "Best of");
        AppHost.screenshot(activity, "collection");
        // The query carries group=c0001, so the collection's programmes were looked up by that id.
        assertTrue(AppHost.requested("/radio/feeds/collection-programmes.json?group=c0001"));
    }
}
