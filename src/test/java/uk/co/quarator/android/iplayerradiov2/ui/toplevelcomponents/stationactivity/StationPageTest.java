/*
 * Station page tests under Robolectric with native graphics. The first serves every feed the
 * station and its tabs load, opens a station, and checks the on-air page, its tracklist analytics
 * and a track's Share. It then taps each tab in turn; shows() checks the pager's index and the
 * page's text for each. The second scrolls a station's schedule so the tab strip slides up, then
 * checks that picking another day brings it back. The third builds a SlidingTabLayout on plain
 * ViewPagers, without app screens, swapping a pager showing its third page for one with a single
 * page, then draws it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.OnAirFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule.AllStationsScheduleTest;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Station page: a station picked in the drawer opens on air (now/next and the episode, its track
 * list, once loaded, counted in the statistics, its tracks shown and shared); each tab tapped shows its own content: schedule,
 * featured promotions, most popular, podcasts, clips. The tabs, slid away as the schedule scrolls,
 * come back when another day is picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationPageTest {

    @Test
    public void opensAStationAndEachOfItsTabs() throws Exception {
        // Every feed is served before start, so the first loads of the station page find their
        // documents.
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
        BrowseHost.serve("tracklist/e0001.json", "tracklist.json");
        BrowseHost.serve("nowplaying/bbc_radio_one_fm.json", "nowplaying.json");
        MainActivity activity = BrowseHost.start();

        // Opens a station from the drawer; pager item 0 is the on-air page.
        BrowseHost.openStation(activity);
        shows(activity, 0, OnAirFragment.class, "Monday in short", "station-on-air");
        // The tracklist load must be reported, with both the load type and the tracklist name in
        // the requests.
        AppHost.idleUntil(() -> AppHost.requested("action_type=load&") && AppHost.requested("action_name=tracklist&"));
        // Its tracks show, and a track's Share offers the track's text.
        View tracks = AppHost.find(activity, OnAirFragment.class).getView().findViewById(R.id.track_list_view);
        // The row must exist and be shown before its Share is searched for.
        AppHost.idleUntil(() -> AppHost.hasText(tracks, "Song One") && AppHost.withText(tracks, "Song One").isShown());
        View track = AppHost.withText(tracks, "Song One");
        // Climbs from the title to the first ancestor holding a Share control, which is the
        // track's row.
        while (AppHost.withText(track, "Share") == null) {
            track = (View) track.getParent();
        }
        // A finger drags the page until the track's Share is on screen, taps it, and drags the page back.
        View onAir = AppHost.find(activity, OnAirFragment.class).getView().findViewById(R.id.on_air_content_scroll_view);
        // Scrolls the on-air page until Share is on screen, so tapOnScreen can tap it at its
        // on-screen position.
        BrowseHost.bringOnScreen(onAir, AppHost.withText(track, "Share"));
        AppHost.tapOnScreen(AppHost.withText(track, "Share"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser's wrapped SEND intent must carry the track's title.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Song One"));
        View strip = AppHost.find(activity, StationFragment.class).getView().findViewById(R.id.view_pager_sliding_tabs);
        // Scrolls back until the tab strip is visible for the tab loop.
        BrowseHost.bringOnScreen(onAir, strip);

        // Parallel arrays: tab i opens pages[i], shows contents[i] and is pager item i + 1. The
        // screenshot name is lower-cased with spaces turned to dashes, so Most popular becomes
        // station-most-popular.
        String[] tabs = {"Schedule", "Featured", "Most popular", "Podcasts", "Clips"};
        Class<?>[] pages = {StationScheduleFragment.class, StationFeaturedFragment.class,
                StationMostPopularFragment.class, StationPodcastsFragment.class, StationClipsFragment.class};
        String[] contents = {"Mornings", "Monday's show", "Monday synopsis", "2 episodes", "Best bit"};
        for (int i = 0; i < tabs.length; i++) {
            // The strip, wider than the screen, dragged until the tab shows.
            BrowseHost.bringOnScreen(strip, AppHost.withText(strip, tabs[i]));
            // The tap goes to the tab's label within the strip.
            BrowseHost.tap(strip, tabs[i]);
            shows(activity, i + 1, pages[i], contents[i], "station-" + tabs[i].toLowerCase().replace(' ', '-'));
        }
    }

    /** The pager is on this tab, and its page shows the text. */
    @SuppressWarnings("unchecked")
    private static void shows(MainActivity activity, int tab, Class<?> page, String text, String screen) throws Exception {
        // The class is cast to a Fragment class for the lookup, hence the unchecked warning being
        // suppressed.
        BrowseHost.waitForText(() -> AppHost.find(activity, (Class<Fragment>) page), text);
        View station = AppHost.find(activity, StationFragment.class).getView();
        // The tab tapped must also be the pager's current item, not only a page that exists.
        assertEquals(tab, ((ViewPager) station.findViewById(R.id.view_pager)).getCurrentItem());
        AppHost.screenshot(activity, screen);
    }

    @Test
    public void theTabsComeBackWhenAnotherDayOfTheScheduleIsPicked() throws Exception {
        BrowseHost.serve("../stations.json", "stations.json");
        // The schedule document comes from AllStationsScheduleTest.hours with a show titled
        // Mornings.
        AppHost.document("radio/feeds/schedule.json", AllStationsScheduleTest.hours("Mornings"));
        MainActivity activity = BrowseHost.start();
        View station = BrowseHost.openStation(activity).getView();
        BrowseHost.waitForText(() -> AppHost.find(activity, StationFragment.class), "Schedule");
        BrowseHost.tap(station.findViewById(R.id.view_pager_sliding_tabs), "Schedule");
        BrowseHost.waitForText(() -> AppHost.find(activity, StationScheduleFragment.class), "Mornings");
        View schedule = AppHost.find(activity, StationScheduleFragment.class).getView();
        View tabs = station.findViewById(R.id.view_pager_sliding_tabs_container);

        ((RecyclerView) schedule.findViewById(R.id.station_schedule_carousel)).scrollBy(0, 400);
        BrowseHost.frames(activity, () -> tabs.getTranslationY() < 0);
        ((RecyclerView) schedule.findViewById(R.id.day_picker)).getChildAt(1).performClick();
        BrowseHost.frames(activity, () -> tabs.getTranslationY() == 0f);
        AppHost.screenshot(activity, "station-schedule-another-day");
    }

    @Test
    public void theTabsStillDrawWhenThePagerIsSwappedForOneWithFewerPages() {
        // A bare Activity gives the views a context without starting the app.
        Activity activity = Robolectric.setupActivity(Activity.class);
        SlidingTabLayout tabs = new SlidingTabLayout(activity, null);
        ViewPager pager = pager(activity, 3);
        tabs.setViewPager(pager);
        // Selects index 2. The single-page pager set next has no such index, and measure, layout
        // and draw must still complete.
        pager.setCurrentItem(2);
        tabs.setViewPager(pager(activity, 1));
        // Exact sizes give the layout real bounds, so draw works on a 1080 by 100 bitmap.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 100);
        tabs.draw(new Canvas(Bitmap.createBitmap(1080, 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Builds a pager with the given page count and titles Tab 0, Tab 1 and so on, enough for the
     * strip to make its tabs.
     */
    private static ViewPager pager(Context context, final int pages) {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }
        });
        return pager;
    }
}
