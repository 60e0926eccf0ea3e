/*
 * Runs the local player stack, RetryMediaPlayerWrapper over LocalMediaPlayerRouter, on
 * Robolectric's MediaPlayer shadow, and records every listener callback as a string in events.
 * Provider answers requestPlayable by posting to the main looper, so no playable arrives until a
 * test moves the looper on. runFor and runUntil do this in steps of simulated time with short real
 * sleeps between them. The tests check the state order for play and stop, what happens after the
 * playable is swapped, retry timing after failed playlists, forbidden and expired playlists with
 * no retry, seeking while stopped, and audio focus through AudioFocusMediaPlayerImpl over the same
 * player.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.PreferredBitrateProvider;
import uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer.LocalMediaPlayerRouter;
import uk.co.quarator.android.media.PlaybackState;

/**
 * The local player as AppLevelPlayer builds it: RetryMediaPlayerWrapper over LocalMediaPlayerRouter,
 * here on the platform MediaPlayer (Robolectric's shadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPlayerTest {
    /**
     * Both the "stream" and "podcast" items use this URL, and tests register media info for it
     * with ShadowMediaPlayer before playing.
     */
    private static final String STREAM = "http://localhost/radio2.m3u8";
    private final StationId station = new StationId("bbc_radio_two");
    private final PlayableId playable = new PlayableId(station);
    /**
     * A copy-on-write list, so the tests can iterate and filter it without a
     * ConcurrentModificationException while a callback appends.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private RetryMediaPlayerWrapper player;
    /**
     * Kept in a field so the focus test can attach the same recorder to the focus wrapper.
     */
    private PlaybackListener recorder;

    /**
     * Answers a request later on the main looper, as the station and media selector tasks do.
     */
    private final class Provider implements MediaPlayer.PlayableProvider {
        /**
         * Chooses which listener callback the posted answer makes; any other value, such as
         * "failed", falls to the default case and reports a failed playlist.
         */
        private final String outcome;
        /**
         * Counts each requestPlayable call, so the retry tests can count how many attempts were
         * made.
         */
        int requests;

        Provider(String outcome) {
            this.outcome = outcome;
        }

        @Override
        public void requestPlayable(final MediaPlayer.OnPlayableReceivedListener listener) {
            requests++;
            new Handler(Looper.getMainLooper()).post(() -> {
                switch (outcome) {
                    case "stream":
                        try {
                            listener.onPlayableReceived(BBCiPlayerRadioPlayableItem.createLive(station, new URL(STREAM), StreamingFormat.hls));
                        } catch (java.net.MalformedURLException e) {
                            throw new AssertionError(e);
                        }
                        break;
                    case "podcast":
                        try {
                            // A podcast item uses the station's id string as its id, with the same
                            // stream URL as the live item.
                            listener.onPlayableReceived(BBCiPlayerRadioPlayableItem.createPodcast(station.stringValue(), new URL(STREAM)));
                        } catch (java.net.MalformedURLException e) {
                            throw new AssertionError(e);
                        }
                        break;
                    case "forbidden":
                        listener.onRetrievePlaylistForbidden();
                        break;
                    case "expired":
                        listener.onPlayListExpired();
                        break;
                    default:
                        listener.onRetrievePlaylistFailed();
                }
            });
        }

        @Override
        public PlayableId getPlayableId() {
            return playable;
        }
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        PreferredBitrates bitrates = new PreferredBitrates();
        bitrates.hiStream = 320;
        bitrates.loStream = 96;
        LocalMediaPlayerRouter router = new LocalMediaPlayerRouter(false, context, "test-agent", new PreferredBitrateProvider(new ConnectivityChecker(context), bitrates));
        player = new RetryMediaPlayerWrapper(router);
        // Each callback becomes "<id> <state>", "<id> at <position>", "<id> complete" or "<id>
        // <error>"; states() drops the " at " entries.
        player.setPlaybackEventListener(recorder = new PlaybackListener() {
            @Override
            public void onPlayerStateUpdated(PlayableId id, PlaybackState state, PlaybackState before) {
                events.add(id + " " + state);
            }

            @Override
            public void onPositionUpdate(PlayableId id, int positionMs, int durationMs) {
                events.add(id + " at " + positionMs);
            }

            @Override
            public void onPlaybackComplete(PlayableId id) {
                events.add(id + " complete");
            }

            @Override
            public void onPlaybackError(PlayableId id, ErrorReason error) {
                events.add(id + " " + error);
            }
        });
    }

    /**
     * Each loop step sleeps 5 ms of real time and then moves the looper on by 500 ms, so 39 s
     * takes 78 steps and 500 ms takes one. A length that is not a multiple of 500 is rounded up to
     * the next step.
     */
    private void runFor(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 500) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Stops as soon as the event is seen, or after 200 steps of 100 ms (20 s of looper time). It
     * returns quietly on a timeout, so the assertions that follow report the failure.
     */
    private void runUntil(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsAndStopsALiveStation() throws Exception {
        // MediaInfo(600000, 0) gives the stream a 600 s duration with no preparation delay, so
        // playback cannot finish during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        player.setPlayable(new Provider("stream"));

        player.play();
        assertEquals(PlaybackState.BUFFERING, player.getState());
        runUntil(playable + " PLAYING");
        // Position updates are filtered out, so exactly BUFFERING then PLAYING must have been
        // reported.
        assertEquals(List.of(playable + " BUFFERING", playable + " PLAYING"), states());
        assertTrue(player.isPlaying());

        player.stop();
        assertEquals(PlaybackState.IDLE, player.getState());
        assertFalse(player.isPlaying());
    }

    private List<String> states() {
        return events.stream().filter(e -> !e.contains(" at ")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void changingThePlayableWhilePlayingStopsTheOldOne() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        player.setPlayable(new Provider("stream"));
        player.play();
        runUntil(playable + " PLAYING");

        // The new provider never answers, so after the swap nothing can come from the new
        // playable.
        player.setPlayable(new MediaPlayer.PlayableProvider() {
            @Override
            public void requestPlayable(MediaPlayer.OnPlayableReceivedListener listener) {
            }

            @Override
            public PlayableId getPlayableId() {
                return new PlayableId("other");
            }
        });
        // Cleared after the swap, so only what happens during the next 3 s is checked: no position
        // updates may arrive, meaning the old stream has stopped reporting.
        events.clear();
        runFor(Duration.ofSeconds(3));

        assertFalse(events.toString(), events.stream().anyMatch(e -> e.contains(" at ")));
    }

    @Test
    public void aFailedPlaylistIsRetriedEveryTwoSecondsForFortySeconds() throws Exception {
        Provider provider = new Provider("failed");
        player.setPlayable(provider);
        player.play();

        runFor(Duration.ofSeconds(39));
        assertEquals(PlaybackState.BUFFERING, player.getState());
        assertEquals(List.of(playable + " BUFFERING"), events);
        assertTrue("retries: " + provider.requests, provider.requests >= 19);

        runFor(Duration.ofSeconds(5));
        // By 44 s the retries have stopped: IDLE is reported, then the OTHER error.
        assertEquals(PlaybackState.IDLE, player.getState());
        assertEquals(List.of(playable + " BUFFERING", playable + " IDLE", playable + " OTHER"), events);
        int requests = provider.requests;
        runFor(Duration.ofSeconds(10));
        assertEquals(requests, provider.requests);
    }

    @Test
    public void stoppingCancelsAPendingRetry() throws Exception {
        Provider provider = new Provider("failed");
        player.setPlayable(provider);
        player.play();
        // 500 ms lets the first posted failure run before stop is called.
        runFor(Duration.ofMillis(500));

        player.stop();
        runFor(Duration.ofSeconds(10));

        // Only the first request was made, so the retry pending when stop was called never ran.
        assertEquals(1, provider.requests);
        assertEquals(List.of(playable + " BUFFERING", playable + " IDLE"), events);
    }

    @Test
    public void forbiddenAndExpiredPlaylistsAreReportedWithoutRetry() throws Exception {
        Provider forbidden = new Provider("forbidden");
        player.setPlayable(forbidden);
        player.play();
        runFor(Duration.ofSeconds(10));
        assertEquals(1, forbidden.requests);
        // A forbidden playlist reports IDLE before its error, with one request over 10 s, so there
        // was no retry.
        assertEquals(List.of(playable + " BUFFERING", playable + " IDLE", playable + " MEDIA_SELECTOR_REQUEST_FORBIDDEN"), events);

        events.clear();
        Provider expired = new Provider("expired");
        player.setPlayable(expired);
        player.play();
        runFor(Duration.ofSeconds(10));
        assertEquals(1, expired.requests);
        // An expired playlist reports its EXPIRED error before IDLE, the opposite order from the
        // forbidden case, again with one request.
        assertEquals(List.of(playable + " BUFFERING", playable + " EXPIRED", playable + " IDLE"), events);
    }

    @Test
    public void seekingBackWhileStoppedStopsAtTheStartAndReportsThePosition() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        player.setPlayable(new Provider("stream"));
        player.play();
        runUntil(playable + " PLAYING");
        player.stop();
        events.clear();

        // While stopped, seekTo(30000) adds no event by itself; seekBy(-45000) gives 30000 - 45000
        // = -15000, clamped to 0, so the only event is "at 0".
        player.seekTo(playable, 30000);
        player.seekBy(playable, -45000);
        assertEquals(List.of(playable + " at 0"), events);

        // From 0, seeking by +20000 reports 20000 as the second event.
        player.seekBy(playable, 20000);
        assertEquals(playable + " at 20000", events.get(1));

        // A seek for a different playable id is ignored and leaves the event count at 2.
        player.seekBy(new PlayableId("other"), 5000);
        assertEquals(2, events.size());
    }

    @Test
    public void aFocusGainAfterTheItemHasEndedDoesNotPlayItAgain() throws Exception {
        // A 3000 ms podcast is short enough to play to its end within runUntil's limit.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioFocusMediaPlayerImpl focused = new AudioFocusMediaPlayerImpl(player, new AudioFocusHelper(audio, new AudioFocusHelper.AudioFocusHelperListener() {
            @Override
            public void onRequestAudioFocusGainResult(int focus) {
            }

            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        }));
        // The recorder is attached to the focus wrapper so its events go on being recorded in
        // events.
        focused.setPlaybackEventListener(recorder);
        focused.setPlayable(new Provider("podcast"));
        focused.play();
        runUntil(playable + " PLAYING");
        // A transient loss followed by a gain while playing must let playback go on to completion.
        focused.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focused.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        runUntil(playable + " complete");
        assertTrue(events.contains(playable + " complete"));
        events.clear();

        // another app takes the focus and hands it back
        focused.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focused.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        runFor(Duration.ofSeconds(2));

        // After the item has ended, the same loss and gain must give no state change in 2 s;
        // position updates are not counted.
        assertEquals(List.of(), states());
    }
}
