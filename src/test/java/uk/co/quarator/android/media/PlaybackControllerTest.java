/*
 * Plays a stream through PlaybackController on Robolectric's ShadowMediaPlayer and checks the
 * events its listener receives. The controller's work runs off the test thread, so events is a
 * thread-safe list. runUntil alternates real sleeps with main-looper idling until an expected
 * event shows up. Each test first registers how the stream behaves with ShadowMediaPlayer, then
 * calls setMediaSource and start, and releases the controller at the end.
 */
package uk.co.quarator.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player host plays a stream on the platform's MediaPlayer, on its own control thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackControllerTest {
    /**
     * Never fetched: ShadowMediaPlayer answers for this data source from what each test registers.
     */
    private static final String STREAM = "http://localhost/stream.mp3";
    /**
     * Written from whichever thread delivers the callbacks while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PlaybackController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow AudioManager reports music as active before the controller is built.
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        controller = new PlaybackController(context);
        controller.addListener(new PlaybackListener2() {
            @Override
            public void onPlayerStateUpdated(String playbackId, PlaybackState newState, PlaybackState oldState) {
                // Only state changes, errors and completions are recorded, as "<id> <state>";
                // position updates are ignored.
                events.add(playbackId + " " + newState);
            }

            @Override
            public void onPositionUpdate(String playbackId, int position, int duration) {
            }

            @Override
            public void onPlaybackError(String playbackId) {
                events.add(playbackId + " error");
            }

            @Override
            public void onPlaybackComplete(String playbackId) {
                events.add(playbackId + " complete");
            }
        });
    }

    /**
     * Lets the control thread and the main looper run until the event has arrived.
     */
    private void runUntil(String event) throws InterruptedException {
        // At most 200 rounds, each a 10 ms real sleep plus 100 ms of looper time. If the event
        // never comes the method just returns, and the caller's assertion reports the failure.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsAStream() throws Exception {
        // Registers a 600000 ms duration and no preparation delay for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        controller.setMediaSource(new MediaSource(true, "radio1", new URL(STREAM)));
        controller.start();
        runUntil("radio1 PLAYING");
        // BUFFERING must come before PLAYING, with nothing else between them.
        assertEquals(List.of("radio1 BUFFERING", "radio1 PLAYING"), events);

        controller.stop();
        runUntil("radio1 IDLE");
        // The third event, after BUFFERING and PLAYING, is the return to IDLE.
        assertEquals("radio1 IDLE", events.get(2));
        controller.release();
    }

    @Test
    public void reportsAStreamThatCannotBeOpened() throws Exception {
        // Opening this data source will throw, and the controller is expected to turn that into
        // onPlaybackError for radio2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("unreachable"));
        controller.setMediaSource(new MediaSource(true, "radio2", new URL(STREAM)));
        controller.start();
        runUntil("radio2 error");
        assertTrue(events.contains("radio2 error"));
        controller.release();
    }
}
