/*
 * Checks the DASH ExoPlayerWrapper made by ExoPlayerMediaPlayerFactory, and its audio track
 * selector. A loopback HTTP server answers /p0001.mpd with a static manifest of four audio
 * representations, and any other path with 404. A PlaybackListener2 records every state, position,
 * completion and error callback as a string in events, and runUntil advances Robolectric's main
 * looper until an event with a given prefix appears. The selector test shows that
 * PreferredBitrateProvider takes hiStream or loStream from the shared PreferredBitrates, depending
 * on the network type set on the connectivity shadow.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.media.PlaybackListener2;
import uk.co.quarator.android.media.PlaybackState;

/**
 * The DASH player that the local router uses when config allows ExoPlayer (the r1 stand-in under
 * it), fed by a manifest server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashPlayerTest {
    /**
     * Four audio representations at 48000, 96000, 128000 and 320000 bandwidth, in that order; the
     * selector test refers to them as indices 0 to 3.
     */
    private static final String AUDIO_MPD = "<?xml version=\"1.0\"?><MPD type=\"static\"><Period>"
            + "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\">"
            + "<Representation id=\"a48\" bandwidth=\"48000\"/><Representation id=\"a96\" bandwidth=\"96000\"/>"
            + "<Representation id=\"a128\" bandwidth=\"128000\"/><Representation id=\"a320\" bandwidth=\"320000\"/>"
            + "</AdaptationSet></Period></MPD>";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, so the test thread can read events while player callbacks add to them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counts every request, whether found or not, so the retry test can see a second fetch.
     */
    private final AtomicInteger manifestRequests = new AtomicInteger();
    private final PreferredBitrates bitrates = new PreferredBitrates();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // hiStream 320 matches the top representation and loStream 96 the second, so the Wi-Fi and
        // mobile choices fall on exact matches.
        bitrates.hiStream = 320;
        bitrates.loStream = 96;
        // Port 0 lets the system pick a free port on the loopback address; url() reads the port
        // back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            manifestRequests.incrementAndGet();
            byte[] body = AUDIO_MPD.getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/p0001.mpd");
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            // Closing the body stream in both cases ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private ExoPlayerWrapper player() {
        // The provider wraps the same bitrates object the tests change, so later selections see
        // those changes.
        ExoPlayerWrapper player = ExoPlayerMediaPlayerFactory.createDashExoPlayer(context, "test-agent", new PreferredBitrateProvider(new ConnectivityChecker(context), bitrates));
        player.addPlaybackEventListener(new PlaybackListener2() {
            @Override
            public void onPlayerStateUpdated(String id, PlaybackState state, PlaybackState before) {
                events.add(id + " " + state);
            }

            @Override
            public void onPositionUpdate(String id, int position, int duration) {
                events.add(id + " at " + position);
            }

            @Override
            public void onPlaybackComplete(String id) {
                events.add(id + " complete");
            }

            @Override
            public void onPlaybackError(String id) {
                events.add(id + " error");
            }
        });
        return player;
    }

    /**
     * Polls up to 300 rounds of a 10 ms real sleep plus 100 ms of looper time, about 3 s of wall
     * time. It returns quietly on timeout, so callers follow it with their own assertions.
     */
    private void runUntil(String event) throws InterruptedException {
        for (int i = 0; i < 300 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsAnOnDemandStreamFromThePositionAskedForBeforeItWasReady() throws Exception {
        ExoPlayerWrapper player = player();
        player.setPlayable(BBCiPlayerRadioPlayableItem.createOnDemand(new ProgrammeId("p0001"), url("/p0001.mpd"), StreamingFormat.dash));
        // The seek to 120000 ms comes before start and before the manifest is fetched, so the
        // player must hold it until it is ready.
        player.seekTo(120000);
        player.start();
        // Only BUFFERING is reported synchronously by start.
        assertEquals(List.of("p0001 BUFFERING"), events);

        runUntil("p0001 at");
        assertEquals(List.of("p0001 BUFFERING", "p0001 PLAYING"), events.subList(0, 2));
        int position = Integer.parseInt(events.get(2).substring("p0001 at ".length()));
        // The position must be at or past the seek point and within ten seconds of it, that is,
        // 120000 to 129999.
        assertTrue("position " + position, position >= 120000 && position < 130000);

        player.stop();
        // stop completes asynchronously; the test waits for IDLE, which must be the last event.
        runUntil("p0001 IDLE");
        assertEquals("p0001 IDLE", events.get(events.size() - 1));
        player.release();
    }

    @Test
    public void aManifestThatCannotBeFetchedIsAnErrorAndTheNextAttemptFetchesAgain() throws Exception {
        ExoPlayerWrapper player = player();
        BBCiPlayerRadioPlayableItem missing = BBCiPlayerRadioPlayableItem.createOnDemand(new ProgrammeId("p0002"), url("/p0002.mpd"), StreamingFormat.dash);
        player.setPlayable(missing);
        player.start();
        // The 404 must give exactly BUFFERING then error, after one manifest request.
        runUntil("p0002 error");
        assertEquals(List.of("p0002 BUFFERING", "p0002 error"), events);
        assertEquals(1, manifestRequests.get());

        // Setting the same playable again must fetch again: the failed manifest is not reused.
        player.setPlayable(missing);
        // No event starts with "never", so this runs all 300 rounds to give the second fetch time.
        runUntil("never");
        assertEquals(2, manifestRequests.get());
        player.release();
    }

    @Test
    public void theAudioTrackNearestThePreferredBitrateIsChosen() throws Exception {
        // The selector is checked directly on a parsed manifest, with no player or server
        // involved.
        MediaPresentationDescription mpd = new MediaPresentationDescriptionParser().parse("", new ByteArrayInputStream(AUDIO_MPD.getBytes(StandardCharsets.UTF_8)));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IPRAudioDashTrackSelector selector = new IPRAudioDashTrackSelector(new PreferredBitrateProvider(new ConnectivityChecker(context), bitrates));
        final int[] chosen = new int[2];
        // Records the indices of the adaptation set and the representation the selector picks.
        DashTrackSelector.Output output = (manifest, period, set, representation) -> {
            chosen[0] = set;
            chosen[1] = representation;
        };

        // On Wi-Fi, hiStream 320 picks index 3.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        selector.selectTracks(mpd, 0, output);
        assertEquals(3, chosen[1]);

        // On mobile, loStream 96 picks index 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        selector.selectTracks(mpd, 0, output);
        assertEquals(1, chosen[1]);

        // Half way between two tracks, the later one is taken.
        bitrates.loStream = 112;
        // 112 is 16 away from both 96 and 128, so index 2, the 128000 track, is expected.
        selector.selectTracks(mpd, 0, output);
        assertEquals(2, chosen[1]);

        // The same manifest with the set relabelled as video; the selector must throw
        // UnsupportedOperationException.
        MediaPresentationDescription video = new MediaPresentationDescriptionParser().parse("", new ByteArrayInputStream(
                AUDIO_MPD.replace("contentType=\"audio\" mimeType=\"audio/mp4\"", "contentType=\"video\" mimeType=\"video/mp4\"").getBytes(StandardCharsets.UTF_8)));
        try {
            selector.selectTracks(video, 0, output);
            fail("a video track was accepted");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
