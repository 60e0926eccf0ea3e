/*
 * Drives the podcast screens end to end against documents served by the test host. start() serves
 * a featured list, a series index and an RSS feed with two episodes, then fakes Wi-Fi and free
 * space and starts the app. openEpisode() walks the drawer to the first episode's page, and play()
 * takes the service intent the app sent and runs the player service by hand. The first test
 * streams the episode. The second fails a download, retries it and plays the downloaded file.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads.DownloadsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.PodcastHighlightsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Podcasts, from the drawer's Highlights: the featured podcasts, a series' page from its RSS
 * feed, an episode's page from its row; the episode played through the player service, and
 * downloaded as a plain file (retried from the downloads screen once its file is served), listed
 * in the downloads screen and played from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class PodcastsTest {

    /**
     * The Monday episode's enclosure URL, used both in the feed and as the expected stream source,
     * so a streamed play equals it and a play of the downloaded file does not.
     */
    private static final String MEDIA = "http://localhost:8765/radio/media/monday.mp3";

    @BeforeClass
    public static void serverUp() throws Exception {
        // Called once before any test in the class, so each test only writes its own documents.
        AppHost.server();
    }

    @Test
    public void aFeaturedPodcastsEpisodePlays() throws Exception {
        MainActivity activity = start();
        View page = openEpisode(activity);
        AppHost.screenshot(activity, "podcast-episode");
        // The page's texts are passed as the failure message, so a miss shows what the page held
        // instead.
        assertTrue(BrowseHost.texts(page), AppHost.hasText(page, "The Monday show"));

        // Only sends the app's intent to the player service; play() then picks that intent up and
        // starts the service.
        page.findViewById(R.id.play_button_clickable_area).performClick();
        Playable playing = play(activity);
        assertEquals(Playable.PlayableType.PODCAST, playing.getType());
        // The player's source is the served URL itself, which shows the episode streamed rather
        // than played from a file.
        assertEquals(DataSource.toDataSource(MEDIA), AppHost.played());
        AppHost.screenshot(activity, "podcast-playing");
    }

    @Test
    public void anEpisodeDownloadsAndPlaysFromTheDownloadsScreen() throws Exception {
        MainActivity activity = start();
        View page = openEpisode(activity);
        View download = page.findViewById(R.id.download_image_view);
        // The download icon itself carries no click listener, so this climbs to the nearest
        // ancestor that does.
        while (!download.hasOnClickListeners()) {
            download = (View) download.getParent();
        }
        // its file not served yet: the download fails, and its row's Retry, tapped once it is, keeps the row
        AppHost.document("radio/media/monday.mp3", null);
        download.performClick();

        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Download");
        // The fragment is checked for null first, since getView is read on it in the same
        // condition.
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadsFragment.class) != null
                && retryShown(AppHost.find(activity, DownloadsFragment.class).getView()));
        View downloads = AppHost.find(activity, DownloadsFragment.class).getView();
        AppHost.screenshot(activity, "podcast-download-failed");
        // Now that the file is served, the Retry tapped next can finish.
        AppHost.document("radio/media/monday.mp3", "audio of monday");
        // Tapped through the screen rather than performClick, so the tap reaches whichever view
        // handles it at that spot.
        AppHost.tapOnScreen(AppHost.withText(downloads, "Retry"));
        // the row kept, it finishes: no Retry, no mark over its picture
        AppHost.idleUntil(() -> AppHost.hasText(downloads, "Monday") && !retryShown(downloads)
                && !downloads.findViewById(R.id.image_overlay_text).isShown());
        AppHost.screenshot(activity, "podcast-downloads");
        // finished: no progress over its picture, and its page reads as downloaded
        assertFalse(AppHost.hasText(downloads, "0%"));
        // Opening the row's episode page shows whether the app counts it as downloaded before play
        // is tried.
        BrowseHost.tapCell(downloads, "Monday");
        AppHost.idleUntil(() -> AppHost.find(activity, PodcastEpisodeFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, PodcastEpisodeFragment.class).getView(), "Downloaded"));
        AppHost.settle(500);
        AppHost.find(activity, PodcastEpisodeFragment.class).getView().findViewById(R.id.play_button_clickable_area).performClick();
        Playable playing = play(activity);
        AppHost.screenshot(activity, "podcast-playing-download");
        assertEquals(Playable.PlayableType.PODCAST, playing.getType());
        // the downloaded file, not the stream
        assertNotEquals(DataSource.toDataSource(MEDIA), AppHost.played());
    }

    /** Whether a row shows its Retry (each row holds one, hidden unless its download failed). */
    private static boolean retryShown(View downloads) {
        // A null result means no row is on screen at all, which counts as not shown.
        View retry = AppHost.withText(downloads, "Retry");
        return retry != null && retry.isShown();
    }

    /** The app started on the test podcasts (one series, featured, its RSS and its files served). */
    private static MainActivity start() throws Exception {
        // The featured list names the series by keyname, matching the shortTitle given in
        // podcasts.json.
        AppHost.document("radio/featured-podcasts.json", "{\"featured\": {\"items\": [{\"keyname\": \"breakfast\"}]}}");
        // Its feedUrl points at the RSS document served next, which openEpisode asserts was
        // requested.
        AppHost.document("radio/podcasts.json", "{\"podcasts\": [{\"title\": \"Breakfast\", \"shortTitle\": \"breakfast\","
                + " \"description\": \"Breakfast podcast\", \"feedUrl\": \"http://localhost:8765/radio/rss/breakfast.xml\","
                + " \"ionServiceId\": \"station_one\", \"imageUrl\": \"http://localhost:8765/radio/img/breakfast.jpg\","
                + " \"lastPublishDate\": \"2020-05-04T06:00:00+0000\", \"liveItems\": 2}]}");
        // Two episodes: Friday's media URL is Monday's with the name swapped, and only Monday's
        // file is served below.
        AppHost.document("radio/rss/breakfast.xml", "<rss><channel><title>Breakfast</title><link>http://localhost:8765/radio/breakfast</link>"
                + "<description>Mornings</description><pubDate>Mon, 4 May 2020 06:00:00 +0000</pubDate>"
                + "<image><url>http://localhost:8765/radio/img/breakfast.jpg</url></image>"
                + item("Monday", "Mon, 4 May 2020", MEDIA) + item("Friday", "Fri, 1 May 2020", MEDIA.replace("monday", "friday"))
                + "</channel></rss>");
        AppHost.document("radio/img/breakfast.jpg", "image");
        // Fifteen characters, which matches the fileSize that item() writes into each feed entry.
        AppHost.document("radio/media/monday.mp3", "audio of monday");
        // On Wi-Fi: downloads wait for it while mobile data is not allowed.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A device's free space (the downloads keep 100 MB free); Robolectric's StatFs reports none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return BrowseHost.start();
    }

    /**
     * Builds one feed entry with the same URL in both the enclosure and the media content, and the
     * description "The <title> show". For Monday that gives "The Monday show", which the first
     * test looks for.
     */
    private static String item(String title, String date, String media) {
        return "<item><title>" + title + "</title><description>The " + title + " show</description>"
                + "<pubDate>" + date + " 06:00:00 +0000</pubDate><ppg:enclosureSecure url=\"" + media + "\"/>"
                + "<media:content url=\"" + media + "\" fileSize=\"15\" duration=\"1800\"/></item>";
    }

    /** Drawer, Highlights, its Podcasts tab, the featured series, then the series' first episode. */
    private static View openEpisode(MainActivity activity) throws Exception {
        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Highlights");
        // Waits frame by frame for the Podcasts tab to appear before tapping it.
        BrowseHost.frames(activity, () -> AppHost.withText(activity.getWindow().getDecorView(), "Podcasts") != null);
        BrowseHost.tap(activity.getWindow().getDecorView(), "Podcasts");
        BrowseHost.frames(activity, () -> AppHost.find(activity, PodcastHighlightsFragment.class) != null);
        // The series shows once the featured list and index are fetched, so this waits on idle
        // rather than on frames.
        AppHost.idleUntil(() -> AppHost.withText(AppHost.find(activity, PodcastHighlightsFragment.class).getView(), "Breakfast") != null);
        AppHost.screenshot(activity, "podcasts-featured");
        BrowseHost.tapCell(AppHost.find(activity, PodcastHighlightsFragment.class).getView(), "Breakfast");

        AppHost.idleUntil(() -> AppHost.find(activity, PodcastAllEpisodesFragment.class) != null
                && AppHost.withText(AppHost.find(activity, PodcastAllEpisodesFragment.class).getView(), "Monday") != null);
        // Proves the episode list came from the series' feed and not from the index alone.
        assertTrue(AppHost.requested("/radio/rss/breakfast.xml"));
        AppHost.screenshot(activity, "podcast-series");
        BrowseHost.tapCell(AppHost.find(activity, PodcastAllEpisodesFragment.class).getView(), "Monday");
        AppHost.idleUntil(() -> AppHost.find(activity, PodcastEpisodeFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, PodcastEpisodeFragment.class).getView(), "Monday"));
        return AppHost.find(activity, PodcastEpisodeFragment.class).getView();
    }

    /** The player service run with the intent the app sent it; returns what it plays once playing. */
    private static Playable play(MainActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the click's service intent be sent before the started-service queue is read.
        AppHost.settle(100);
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips any other services the app started until the podcast play intent comes up.
        while (intent != null && !"play_podcast".equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals("play_podcast", intent.getAction());
        // Robolectric does not run started services, so the service is created and given the
        // intent here, with flags 0 and start id 1.
        Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        PlayQueue queue = PlayQueueLookup.resolvePlayQueue(app);
        // Waits until the queue resolved from the application holds an item, then settles so
        // playback starts before its playable is read.
        AppHost.idleUntil(queue::hasCurrentItem);
        AppHost.settle(1000);
        return queue.getCurrentPlayable();
    }
}
