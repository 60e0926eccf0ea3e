/*
 * Checks how HssDownloadLoader turns a DrmRequest into a playback control. The tests expect it to
 * find the SDK item whose extra matches the request, open that item's id on an engine from the
 * factory, and hand back a control only once the engine's prepared callback fires. The Engine
 * below records the opened id and the listeners set on it, and logs start and track choices to a
 * string. That lets a test fire prepared, completion and error by hand in a set order. One test
 * runs the same path through the player built by SmpFactory, and one uses the SDK's own engine
 * factory to see it fail.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import bbc.co.uk.mobiledrm.v3.analytics.DefaultFrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;
import bbc.co.uk.mobiledrm.v3.player.DrmPlayRequestFactory;

import com.cytavex.player.LgyTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpFactory;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;

/**
 * Playing a downloaded programme: the loader opens the download on a player engine and hands back a
 * control once it is prepared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackTest {

    @Test
    public void aStoredDownloadIsOpenedAndPlaysWithItsFirstSubtitleTrack() {
        FakeHssAgent sdk = new FakeHssAgent();
        // Two items with extras p0 and p1 get ids 1 and 2, so the loader has to choose by extra
        // rather than take the first item.
        sdk.addDownload2("https://media.example/p0.ism/Manifest", null, "", null, 0, false);
        sdk.addDownload2("https://media.example/p1.ism/Manifest", null, "", null, 0, false);
        // These items have no onExtra hook, so setExtra only stores the value.
        sdk.items.get(0).setExtra("p0");
        sdk.items.get(1).setExtra("p1");
        final Engine engine = new Engine();
        HssDownloadLoader loader = new HssDownloadLoader(sdk, new PlayerEngineFactory() {
            @Override
            public PlayerEngine createPlayer() {
                return engine;
            }
        });
        final List<PlaybackControl> loaded = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        loader.load(new DrmRequest("p1"), new SessionLoader.Callback() {
            @Override
            public void onLoaded(PlaybackControl control) {
                loaded.add(control);
            }
        });
        // The request for p1 opens id 2, but no control comes back until prepared fires.
        assertEquals(Long.valueOf(2), engine.opened);
        assertTrue(loaded.isEmpty());
        // The engine's prepared listener is called directly, and it hands the control over
        // synchronously, so it is in loaded at once.
        engine.prepared.onPrepared(null);
        PlaybackControl control = loaded.get(0);
        control.setCompletionListener(new PlaybackControl.CompletionListener() {
            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        control.setErrorListener(new PlaybackControl.ErrorListener() {
            @Override
            public void onError() {
                events.add("error");
            }
        });
        control.start();
        engine.completion.onCompletion(null);
        // The error is expected to reach the control's listener and the engine callback to return
        // false.
        boolean handled = engine.error.onError(null, 1, 0);

        assertTrue(control.hasSubtitles());
        // Of the engine's tracks (audio 1, subtitles 4 and 5), only subtitle 4, the first subtitle
        // track, is selected. That happens before start, and audio is never selected.
        assertEquals("subtitle 4, start", engine.log);
        assertEquals("[complete, error]", events.toString());
        assertFalse(handled);
    }

    @Test
    public void aStoredDownloadPlaysThroughThePlayRequestAsTheMediaTypeItIsGiven() {
        FakeHssAgent sdk = new FakeHssAgent();
        sdk.addDownload2("https://media.example/p1.ism/Manifest", null, "", null, 0, false);
        sdk.items.get(0).setExtra("p1");
        Engine engine = new Engine();
        SmpPlayer smp = SmpFactory.builder(RuntimeEnvironment.getApplication(), new UserAgent("test", "1"), ActionTracker.NO_OP).build();
        List<String> events = new ArrayList<>();
        // Each status change is logged as its mode and media type, for example "ON_DEMAND VIDEO".
        smp.addStatusListener(change -> events.add(change.getMode() + " " + change.getMediaType()));
        smp.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                events.add("playing");
            }

            @Override
            public void leavingPlaying() {
                events.add("leavingPlaying");
            }
        });

        // The play request wraps a loader whose factory lambda always returns this one Engine, so
        // the test can drive it.
        smp.load(DrmPlayRequestFactory.create(new DrmRequest("p1"), "", PlaybackModeChange.Mode.ON_DEMAND,
                PlaybackModeChange.MediaType.VIDEO, new HssDownloadLoader(sdk, () -> engine), new DefaultFrameLayoutFactory(), null).build());
        // With only one stored item, p1 has id 1.
        assertEquals(Long.valueOf(1), engine.opened);
        // No status or playing event comes out before the engine is prepared.
        assertTrue(events.isEmpty());
        engine.prepared.onPrepared(null);
        smp.play();
        // Completion ends playing, which the expected events show as leavingPlaying after playing.
        engine.completion.onCompletion(null);

        assertEquals("subtitle 4, start", engine.log);
        assertEquals("[ON_DEMAND VIDEO, playing, leavingPlaying]", events.toString());
    }

    @Test
    public void aProgrammeWithNoStoredDownloadOpensNothing() {
        FakeHssAgent sdk = new FakeHssAgent();
        Engine engine = new Engine();
        HssDownloadLoader loader = new HssDownloadLoader(sdk, () -> engine);

        // The callback throws if it is ever called, so the test also proves that no control comes
        // back when no item's extra is p1.
        loader.load(new DrmRequest("p1"), control -> {
            throw new AssertionError("nothing to load");
        });

        assertNull(engine.opened);
    }

    @Test
    public void theSdkPlayerReportsADownloadItCannotOpenThroughItsErrorListener() {
        // This is the SDK's own engine factory, not the Engine below.
        PlayerEngine engine = new HssPlayerEngineFactory(RuntimeEnvironment.getApplication()).createPlayer();
        final List<String> errors = new ArrayList<>();
        engine.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                errors.add(what + "/" + extra);
                return true;
            }
        });

        // Opening fails with false and is reported once through the error listener as what 1,
        // extra 0. After that there are no tracks and seeking fails too.
        assertFalse(engine.openDownload(7));
        assertEquals("[1/0]", errors.toString());
        assertEquals(0, engine.getTracks().length);
        assertFalse(engine.seekTo(1000));
    }

    /**
     * Records what the loader and control do to a player engine. openDownload stores the id and
     * always succeeds, the three listeners are kept for the test to fire, and start and
     * selectTrack append to log. Position, duration, surface, volume and subtitle container do
     * nothing.
     */
    private static final class Engine implements PlayerEngine {
        /**
         * Stays null until openDownload is called, which is how
         * aProgrammeWithNoStoredDownloadOpensNothing tells that nothing was opened.
         */
        Long opened;
        String log = "";
        MediaPlayer.OnPreparedListener prepared;
        MediaPlayer.OnCompletionListener completion;
        MediaPlayer.OnErrorListener error;

        @Override
        public boolean openDownload(long downloadId) {
            opened = downloadId;
            return true;
        }

        @Override
        public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            prepared = listener;
        }

        @Override
        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completion = listener;
        }

        @Override
        public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            error = listener;
        }

        @Override
        public void start() {
            log += "start";
        }

        @Override
        public void stop() {
        }

        @Override
        public void pause() {
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public boolean seekTo(long positionMs) {
            return true;
        }

        @Override
        public void release() {
        }

        @Override
        public void setSurface(Surface surface) {
        }

        @Override
        public LgyTrack[] getTracks() {
            // One audio track and two subtitle tracks with indices 4 and 5, so a test can tell
            // that the first subtitle track was the one chosen.
            return new LgyTrack[]{new LgyTrack(LgyTrack.TrackType.TYPE_AUDIO, 1),
                    new LgyTrack(LgyTrack.TrackType.TYPE_SUBTITLE, 4), new LgyTrack(LgyTrack.TrackType.TYPE_SUBTITLE, 5)};
        }

        @Override
        public boolean selectTrack(LgyTrack.TrackType type, int index) {
            // Appends text such as "subtitle 4, ", so that log reads as the calls in order, ending
            // with "start".
            log += (type == LgyTrack.TrackType.TYPE_SUBTITLE ? "subtitle " : "audio ") + index + ", ";
            return true;
        }

        @Override
        public void setSubtitlesContainer(FrameLayout container) {
        }

        @Override
        public void setVolume(float volume) {
        }
    }
}
