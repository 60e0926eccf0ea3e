/*
 * Builds an SmpPlayer through SmpFactory and records everything it reports into lists: tracked
 * actions as strings, player events, progress snapshots and errors. Each test loads a
 * PlaybackSession whose Content resolves at once to a MediaSelection, then calls the player. It
 * advances Robolectric's main looper so that posted work and progress ticks run. The assertions
 * pin down event order, one progress snapshot per second of playing, seek clamping, and errors for
 * media with no renderer or for content that fails to resolve. They also cover pausing on a
 * ringing phone and following audio focus.
 */
package uk.co.quarator.smpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.audio.focus.AudioFocusSystem;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.PlaybackSession;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.error.PlaybackError;
import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.DashMediaItem;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.player.media.VideoMediaItem;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;

/**
 * The player SmpFactory builds, driven as a caller drives it: load, play, pause, seek, stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmpPlayerTest {
    /**
     * These lists are filled only by listeners registered in setUp or in a test, and each test
     * starts with them empty.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private final List<PlaybackSnapshot> progress = new ArrayList<>();
    private final List<ErrorDetails> errors = new ArrayList<>();
    private SmpPlayer player;

    @Before
    public void setUp() {
        // Each Action is stored by its toString, so assertions compare strings such as
        // "positiveActionPerformed::pause".
        player = SmpFactory.builder(RuntimeEnvironment.getApplication(), new UserAgent("test", "1"), new ActionTracker() {
            @Override
            public void trackAction(Action action, Map<String, String> context) {
                actions.add(action.toString());
            }
        }).build();
        player.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                events.add("playing");
            }

            @Override
            public void leavingPlaying() {
                events.add("leavingPlaying");
            }
        });
        player.addPausedListener(() -> events.add("paused"));
        player.addEndedListener(() -> events.add("ended"));
        player.addErrorListener(new PlayerListener.PlayerEvents.ErrorListener() {
            @Override
            public void error(ErrorDetails errorDetails) {
                errors.add(errorDetails);
            }

            @Override
            public void leavingError() {
            }
        });
        player.addProgressListener(progress::add);
    }

    /**
     * On-demand session with no autoplay, so a test must call play() to start.
     */
    private static PlaybackSession session(MediaItem item) {
        return PlaybackSession.builder(new Content("p0001", item), PlaybackModeChange.Mode.ON_DEMAND, null, null).build();
    }

    /**
     * Moves the main looper's clock forward, running every task posted up to that time. Zero runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadsPlaysPausesSeeksAndStops() {
        player.load(session(new VideoMediaItem("http://localhost/clip.mp4", null)));
        // Lets the load finish before play is called.
        idle(0);
        player.play();
        idle(1000);
        assertEquals(List.of("playing"), events);
        // One second of playing gives exactly one progress snapshot. With 3000 ms the next test
        // expects three.
        assertEquals(1, progress.size());

        player.pause();
        idle(0);
        player.seekTo(Position.fromMillis(5000));
        // Seeking while paused adds no playing or paused event.
        assertEquals(List.of("playing", "leavingPlaying", "paused"), events);
        // The last snapshot already holds the new position without idling, so the seek reports
        // progress at once.
        assertEquals(Position.fromMillis(5000), progress.get(progress.size() - 1).getPosition());

        player.stop();
        assertEquals("ended", events.get(events.size() - 1));
        // The first play after a load is tracked as "resume", not as a separate play action.
        assertTrue(actions.containsAll(List.of("positiveActionPerformed::resume", "positiveActionPerformed::pause", "positiveActionPerformed::seek")));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void keepsReportingProgressWhilePlaying() {
        player.load(session(new VideoMediaItem("http://localhost/clip.mp4", null)));
        idle(0);
        player.play();
        idle(3000);
        assertEquals(3, progress.size());
    }

    @Test
    public void playsDashFromItsManifest() throws Exception {
        // Port 0 lets the system choose a free port. The DASH manifest is fetched over real HTTP,
        // off the main thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A minimal static manifest: one audio adaptation set with one 128 kbit/s representation.
        byte[] mpd = ("<MPD type=\"static\"><Period><AdaptationSet mimeType=\"audio/mp4\">"
                + "<Representation id=\"a128\" bandwidth=\"128000\"/></AdaptationSet></Period></MPD>").getBytes("UTF-8");
        server.createContext("/clip.mpd", exchange -> {
            exchange.sendResponseHeaders(200, mpd.length);
            exchange.getResponseBody().write(mpd);
            exchange.close();
        });
        server.start();
        try {
            // Autoplay is on, so reaching "playing" needs no play() call.
            player.load(PlaybackSession.builder(new Content("radio1", new DashMediaItem("http://localhost:" + server.getAddress().getPort() + "/clip.mpd", null)),
                    PlaybackModeChange.Mode.ON_DEMAND, null, null).withAutoplay(true).build());
            // Polls for up to about 2 s (100 × 20 ms). Each pass idles the main looper so that
            // callbacks posted from the loading thread get to run.
            for (int i = 0; i < 100 && events.isEmpty(); i++) {
                Thread.sleep(20);
                idle(0);
            }
        } finally {
            // In finally so the server stops even if load or the wait throws. The 0 means no grace
            // period.
            server.stop(0);
        }
        assertEquals(List.of("playing"), events);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reportsMediaNoRendererPlaysAsAnError() {
        // A plain MediaItem has no matching renderer builder. This yields one error with a fixed
        // description, tracked as "error::error_5000".
        player.load(session(new MediaItem("http://localhost/unknown", null)));
        idle(0);
        assertEquals(1, errors.size());
        assertEquals("no track renderer builder", errors.get(0).getDescription());
        assertTrue(actions.contains("error::error_5000"));
    }

    @Test
    public void reportsContentThatDoesNotResolveAsAnError() {
        PlaybackError unavailable = new PlaybackError("unavailable");
        // This Content fails to resolve instead of resolving. The listener gets that error with no
        // idling, so the failure is passed on within load itself.
        player.load(PlaybackSession.builder(new Content("p0002", null) {
            @Override
            public void resolve(ResolutionCallback callback) {
                callback.onFailed(unavailable);
            }
        }, PlaybackModeChange.Mode.ON_DEMAND, null, null).build());
        assertEquals(List.of(unavailable), errors);
    }

    @Test
    public void pausesWhenThePhoneRings() {
        player.load(session(new VideoMediaItem("http://localhost/clip.mp4", null)));
        player.play();
        idle(0);
        // Robolectric delivers this broadcast only on the idle below. The ringing state makes the
        // player leave playing and pause.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle(0);
        assertEquals(List.of("playing", "leavingPlaying", "paused"), events);
    }

    @Test
    public void seekingBeforeTheStartGoesToTheStart() {
        player.load(session(new VideoMediaItem("http://localhost/clip.mp4", null)));
        player.play();
        idle(0);
        // A negative position is clamped to 0, and it is still tracked as a seek.
        player.seekTo(Position.fromMillis(-500));
        assertEquals(Position.fromMillis(0), progress.get(progress.size() - 1).getPosition());
        assertTrue(actions.contains("positiveActionPerformed::seek"));
    }

    @Test
    public void followsAudioFocus() {
        // Single-slot holder for whichever listener the player registers. It is cleared again when
        // focus is abandoned.
        final AudioManager.OnAudioFocusChangeListener[] focus = new AudioManager.OnAudioFocusChangeListener[1];
        // A second player with a stubbed AudioFocusSystem replaces the one from setUp. Only the
        // listeners added below record events, and leavingPlaying is ignored so only playing and
        // paused show up.
        player = SmpFactory.builder(RuntimeEnvironment.getApplication(), new UserAgent("test", "1"), ActionTracker.NO_OP)
                .withAudioFocus(new AudioFocusSystem() {
                    @Override
                    public boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener) {
                        focus[0] = listener;
                        return true;
                    }

                    @Override
                    public boolean abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
                        focus[0] = null;
                        return true;
                    }
                }).build();
        player.addPausedListener(() -> events.add("paused"));
        player.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                events.add("playing");
            }

            @Override
            public void leavingPlaying() {
            }
        });
        player.load(session(new VideoMediaItem("http://localhost/clip.mp4", null)));
        player.play();
        idle(0);
        AudioManager.OnAudioFocusChangeListener listener = focus[0];
        // Trace: a transient loss pauses but keeps the registration. Gain resumes playing. A
        // permanent loss pauses and abandons focus, which empties the slot.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(listener, focus[0]);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(0);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(List.of("playing", "paused", "playing", "paused"), events);
        assertEquals(null, focus[0]);
    }

    /**
     * Resolves at once to a selection of the given item, with supplier "cdn" and progressive
     * transfer. The item may be null or of a kind no renderer supports.
     */
    private static class Content extends MediaContentIdentifier {
        private final MediaItem item;

        Content(String id, MediaItem item) {
            super(id);
            this.item = item;
        }

        @Override
        public void resolve(ResolutionCallback callback) {
            callback.onResolved(new MediaSelection(item, new ContentSupplier("cdn"), this, null, new TransferFormat("progressive")));
        }
    }
}
