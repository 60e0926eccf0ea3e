package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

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
 * Highlights: the featured promotions, each with its programme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HighlightsTest {

    @Test
    public void showsThePromotions() throws Exception {
        BrowseHost.serve("promotions.json", "promotions.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).popToRoot();
        AppHost.idleUntil(() -> AppHost.find(activity, StationTabsFragment.class) != null && AppHost.requested("/radio/feeds/programmes.json?pid=e0001"));
        AppHost.screenshot(activity, "highlights");
        // A promotion is drawn with the image of the programme it promotes.
        assertTrue(AppHost.requested("/radio/images/320x180/e0001.jpg"));
    }
}
