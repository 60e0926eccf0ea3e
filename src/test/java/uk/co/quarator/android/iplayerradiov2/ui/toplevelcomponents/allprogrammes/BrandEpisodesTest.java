package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Brand episode list: a brand opened lists its available episodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class BrandEpisodesTest {

    @Test
    public void listsABrandsEpisodes() throws Exception {
        BrowseHost.serve("programmes.json@pid=b0001", "brand.json");
        BrowseHost.serve("episodes.json@page=1", "episodes-page1.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openTlec(new TlecId("b0001"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, AllEpisodesFragment.class) != null && AppHost.requested("/radio/feeds/episodes.json?pid=b0001"));
        AppHost.screenshot(activity, "brand-episodes");
    }
}
