package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Podcasts, from the drawer's Highlights: the featured podcasts, a series' page from its RSS
 * feed, an episode's page from its row; the episode played through the player service, and
 * downloaded as a plain file, listed in the downloads screen and played from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class PodcastsTest {

    private static final String MEDIA = "http://localhost:8765/radio/media/monday.mp3";

    @BeforeClass
    public static void serverUp() throws Exception {
        AppHost.server();
    }

    @Test
    public void aFeaturedPodcastsEpisodePlays() throws Exception {
        MainActivity activity = start();
        View page = openEpisode(activity);
        AppHost.screenshot(activity, "podcast-episode");
        assertTrue(BrowseHost.texts(page), AppHost.hasText(page, "The Monday show"));

        page.findViewById(R.id.play_button_clickable_area).performClick();
        Playable playing = play(activity);
        assertEquals(Playable.PlayableType.PODCAST, playing.getType());
        assertEquals(DataSource.toDataSource(MEDIA), AppHost.played());
        AppHost.screenshot(activity, "podcast-playing");
    }

    @Test
    public void anEpisodeDownloadsAndPlaysFromTheDownloadsScreen() throws Exception {
        MainActivity activity = start();
        View page = openEpisode(activity);
        View download = page.findViewById(R.id.download_image_view);
        while (!download.hasOnClickListeners()) {
            download = (View) download.getParent();
        }
        download.performClick();
        AppHost.idleUntil(() -> AppHost.requested("/radio/media/monday.mp3") && AppHost.hasText(page, "Downloaded"));
        AppHost.screenshot(activity, "podcast-downloaded");

        drawer(activity, "Download");
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadsFragment.class) != null
                && AppHost.withText(AppHost.find(activity, DownloadsFragment.class).getView(), "Monday") != null);
        View downloads = AppHost.find(activity, DownloadsFragment.class).getView();
        AppHost.screenshot(activity, "podcast-downloads");
        AppHost.tap(AppHost.cellOf(AppHost.withText(downloads, "Monday")));
        AppHost.idleUntil(() -> AppHost.find(activity, PodcastEpisodeFragment.class) != null);
        AppHost.settle(500);
        AppHost.find(activity, PodcastEpisodeFragment.class).getView().findViewById(R.id.play_button_clickable_area).performClick();
        Playable playing = play(activity);
        AppHost.screenshot(activity, "podcast-playing-download");
        assertEquals(Playable.PlayableType.PODCAST, playing.getType());
        // the downloaded file, not the stream
        assertNotEquals(DataSource.toDataSource(MEDIA), AppHost.played());
    }

    /** The app started on the test podcasts (one series, featured, its RSS and its files served). */
    private static MainActivity start() throws Exception {
        endpoint("featuredPodcasts", "http://localhost:8765/radio/featured-podcasts.json");
        AppHost.document("radio/featured-podcasts.json", "{\"featured\": {\"items\": [{\"keyname\": \"breakfast\"}]}}");
        AppHost.document("radio/podcasts.json", "{\"podcasts\": [{\"title\": \"Breakfast\", \"shortTitle\": \"breakfast\","
                + " \"description\": \"Breakfast podcast\", \"feedUrl\": \"http://localhost:8765/radio/rss/breakfast.xml\","
                + " \"ionServiceId\": \"station_one\", \"imageUrl\": \"http://localhost:8765/radio/img/breakfast.jpg\","
                + " \"lastPublishDate\": \"2020-05-04T06:00:00+0000\", \"liveItems\": 2}]}");
        AppHost.document("radio/rss/breakfast.xml", "<rss><channel><title>Breakfast</title><link>http://localhost:8765/radio/breakfast</link>"
                + "<description>Mornings</description><pubDate>Mon, 4 May 2020 06:00:00 +0000</pubDate>"
                + "<image><url>http://localhost:8765/radio/img/breakfast.jpg</url></image>"
                + item("Monday", "Mon, 4 May 2020", MEDIA) + item("Friday", "Fri, 1 May 2020", MEDIA.replace("monday", "friday"))
                + "</channel></rss>");
        AppHost.document("radio/img/breakfast.jpg", "image");
        AppHost.document("radio/media/monday.mp3", "audio of monday");
        // On Wi-Fi: downloads wait for it while mobile data is not allowed.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A device's free space (the downloads keep 100 MB free); Robolectric's StatFs reports none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        return BrowseHost.start();
    }

    private static String item(String title, String date, String media) {
        return "<item><title>" + title + "</title><description>The " + title + " show</description>"
                + "<pubDate>" + date + " 06:00:00 +0000</pubDate><ppg:enclosureSecure url=\"" + media + "\"/>"
                + "<media:content url=\"" + media + "\" fileSize=\"15\" duration=\"1800\"/></item>";
    }

    /** Drawer, Highlights, its Podcasts tab, the featured series, then the series' first episode. */
    private static View openEpisode(MainActivity activity) throws Exception {
        drawer(activity, "Highlights");
        frames(activity, () -> AppHost.withText(activity.getWindow().getDecorView(), "Podcasts") != null);
        clickable(AppHost.withText(activity.getWindow().getDecorView(), "Podcasts")).performClick();
        frames(activity, () -> AppHost.find(activity, PodcastHighlightsFragment.class) != null);
        AppHost.idleUntil(() -> AppHost.withText(AppHost.find(activity, PodcastHighlightsFragment.class).getView(), "Breakfast") != null);
        AppHost.screenshot(activity, "podcasts-featured");
        AppHost.tap(AppHost.cellOf(AppHost.withText(AppHost.find(activity, PodcastHighlightsFragment.class).getView(), "Breakfast")));

        AppHost.idleUntil(() -> AppHost.find(activity, PodcastAllEpisodesFragment.class) != null
                && AppHost.withText(AppHost.find(activity, PodcastAllEpisodesFragment.class).getView(), "Monday") != null);
        assertTrue(AppHost.requested("/radio/rss/breakfast.xml"));
        AppHost.screenshot(activity, "podcast-series");
        AppHost.tap(AppHost.cellOf(AppHost.withText(AppHost.find(activity, PodcastAllEpisodesFragment.class).getView(), "Monday")));
        AppHost.idleUntil(() -> AppHost.find(activity, PodcastEpisodeFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, PodcastEpisodeFragment.class).getView(), "Monday"));
        return AppHost.find(activity, PodcastEpisodeFragment.class).getView();
    }

    /** The player service run with the intent the app sent it; returns what it plays once playing. */
    private static Playable play(MainActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.settle(100);
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !"play_podcast".equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals("play_podcast", intent.getAction());
        Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        PlayQueue queue = PlayQueueLookup.resolvePlayQueue(app);
        AppHost.idleUntil(queue::hasCurrentItem);
        AppHost.settle(1000);
        return queue.getCurrentPlayable();
    }

    private static void drawer(MainActivity activity, String item) {
        activity.findViewById(R.id.menu).performClick();
        frames(activity, () -> AppHost.withText(activity.findViewById(R.id.navigation_bar), item).isShown());
        clickable(AppHost.withText(activity.findViewById(R.id.navigation_bar), item)).performClick();
        frames(activity, () -> !AppHost.withText(activity.findViewById(R.id.navigation_bar), item).isShown());
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Names an endpoint in the test config, unless it names it already. */
    private static void endpoint(String key, String url) throws Exception {
        String path = "radio/android/2.15.7/config.json";
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(path)), StandardCharsets.UTF_8));
        if (!config.getJSONObject("endpoints").has(key)) {
            config.getJSONObject("endpoints").put(key, new JSONObject().put("baseUrl", url));
            AppHost.document(path, config.toString());
        }
    }

    /** Turns the main looper frame by frame, drawing the window, as the drawer animates on draw. */
    private static void frames(MainActivity activity, BooleanSupplier done) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 300 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue("not reached", done.getAsBoolean());
    }
}
