package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.OnAirFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * Station page: a station picked in the drawer opens on air (now/next and the episode); each tab
 * tapped shows its own content: schedule, featured promotions, most popular, podcasts, clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationPageTest {

    @Test
    public void opensAStationAndEachOfItsTabs() throws Exception {
        BrowseHost.serve("../stations.json", "stations.json");
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("schedule.json", "nownext.json");
        BrowseHost.serve("station-promotions.json", "promotions.json");
        BrowseHost.serve("images.json", "images.json");
        BrowseHost.serve("collections.json", "collections.json");
        BrowseHost.serve("popular.json", "popular.json");
        BrowseHost.serve("../podcasts.json", "podcasts.json");
        BrowseHost.serve("clips.json", "clips.json");
        MainActivity activity = BrowseHost.start();

        BrowseHost.openStation(activity);
        shows(activity, 0, OnAirFragment.class, "Monday in short", "station-on-air");

        String[] tabs = {"Schedule", "Featured", "Most popular", "Podcasts", "Clips"};
        Class<?>[] pages = {StationScheduleFragment.class, StationFeaturedFragment.class,
                StationMostPopularFragment.class, StationPodcastsFragment.class, StationClipsFragment.class};
        String[] contents = {"Mornings", "Monday's show", "Monday synopsis", "2 episodes", "Best bit"};
        for (int i = 0; i < tabs.length; i++) {
            BrowseHost.tap(AppHost.find(activity, StationFragment.class).getView().findViewById(R.id.view_pager_sliding_tabs), tabs[i]);
            shows(activity, i + 1, pages[i], contents[i], "station-" + tabs[i].toLowerCase().replace(' ', '-'));
        }
    }

    /** The pager is on this tab, and its page shows the text. */
    @SuppressWarnings("unchecked")
    private static void shows(MainActivity activity, int tab, Class<?> page, String text, String screen) throws Exception {
        BrowseHost.waitForText(() -> AppHost.find(activity, (Class<Fragment>) page), text);
        View station = AppHost.find(activity, StationFragment.class).getView();
        assertEquals(tab, ((ViewPager) station.findViewById(R.id.view_pager)).getCurrentItem());
        AppHost.screenshot(activity, screen);
    }
}
