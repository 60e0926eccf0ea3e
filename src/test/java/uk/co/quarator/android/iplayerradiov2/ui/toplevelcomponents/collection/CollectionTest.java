package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Collections: a collection opened shows its title and programmes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CollectionTest {

    @Test
    public void showsACollectionsProgrammes() throws Exception {
        BrowseHost.serve("collections.json", "collections.json");
        BrowseHost.serve("collection-programmes.json", "episodes-page1.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openCollection(new CollectionId("c0001"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, CollectionFragment.class) != null && AppHost.requested("/radio/feeds/collection-programmes.json?group=c0001"));
        AppHost.screenshot(activity, "collection");
        AppHost.settle(500);
        assertTrue(BrowseHost.texts(AppHost.find(activity, CollectionFragment.class).getView()), AppHost.hasText(AppHost.find(activity, CollectionFragment.class).getView(), "Best of"));
    }
}
