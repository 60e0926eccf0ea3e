/*
 * Wires a complete player from an Android context, a host user agent and an action tracker.
 * Builder.build creates one EventBus and hands it to every component that takes a bus. It builds
 * the renderer registry and ExoPlayer factory, the playback state machine with its timing values,
 * the full-screen and playout window controllers, and a list of logging and tracking listeners. It
 * then creates the PlayerController and attaches full-screen, audio focus and phone state handling
 * to it, so each build yields an independent player with its own bus and settings.
 */
package uk.co.quarator.smpan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.analytics.AppVersionProvider;
import uk.co.quarator.smpan.analytics.OsVersionProvider;
import uk.co.quarator.smpan.analytics.UserAgentFactory;
import uk.co.quarator.smpan.analytics.WallClock;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.analytics2.ConnectionErrorTracker;
import uk.co.quarator.smpan.analytics2.DashUnavailableTracker;
import uk.co.quarator.smpan.analytics2.FatalErrorTracker;
import uk.co.quarator.smpan.analytics2.PauseTracker;
import uk.co.quarator.smpan.analytics2.RendererBuildTracker;
import uk.co.quarator.smpan.analytics2.ResumeTracker;
import uk.co.quarator.smpan.analytics2.SeekTracker;
import uk.co.quarator.smpan.analytics2.SubtitlesOffTracker;
import uk.co.quarator.smpan.analytics2.SubtitlesOnTracker;
import uk.co.quarator.smpan.analytics2.VolumeTracker;
import uk.co.quarator.smpan.audio.AudioLevels;
import uk.co.quarator.smpan.audio.focus.AudioFocusManager;
import uk.co.quarator.smpan.audio.focus.AudioFocusRequester;
import uk.co.quarator.smpan.audio.focus.AudioFocusSystem;
import uk.co.quarator.smpan.broadcast.BroadcastReceiverRegistry;
import uk.co.quarator.smpan.exoplayer.DashRendererBuilder;
import uk.co.quarator.smpan.exoplayer.ExoPlayerFactory;
import uk.co.quarator.smpan.exoplayer.ExoPlayerProvider;
import uk.co.quarator.smpan.exoplayer.ExoPlayerRendererBuilder;
import uk.co.quarator.smpan.exoplayer.MainLooperProvider;
import uk.co.quarator.smpan.exoplayer.RendererRegistry;
import uk.co.quarator.smpan.logging.LogcatEventLogger;
import uk.co.quarator.smpan.logging.PlaybackLogger;
import uk.co.quarator.smpan.phone.PhoneStateMonitor;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.time.Clock;
import uk.co.quarator.smpan.time.TimeSource;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowController;
import uk.co.quarator.smpan.ui.fullscreen.AndroidFullScreenSettings;
import uk.co.quarator.smpan.ui.fullscreen.FullScreenController;
import uk.co.quarator.smpan.ui.fullscreen.IntentFullScreenLauncher;

/**
 * Builds an SmpPlayer: ExoPlayer with DASH and progressive renderers, the playback state machine,
 * audio focus, the pause on an incoming call, logging and action tracking.
 */
public final class SmpFactory {
    /**
     * How often the position is refreshed while playing.
     */
    private static final TimeSource POSITION_REFRESH = () -> 1000L;
    /**
     * A live stream this far behind its live edge is moved to the edge.
     */
    private static final TimeSource LIVE_TOLERANCE = () -> 60000L;
    /**
     * After this long paused, the player is released.
     */
    private static final TimeSource PAUSE_TIMEOUT = () -> 300000L;
    /**
     * Returned as the app version when the user agent is built, while the host's UserAgent goes in
     * as the third argument.
     */
    private static final String SMP_VERSION = "38.0.0";

    private SmpFactory() {
    }

    /**
     * This is the only way in: the factory has a private constructor, and Builder's constructor is
     * private as well.
     */
    public static Builder builder(Context context, UserAgent userAgent, ActionTracker actionTracker) {
        return new Builder(context, userAgent, actionTracker);
    }

    /**
     * Collects the required context, user agent and action tracker plus an optional audio focus,
     * and build then assembles the player.
     */
    public static final class Builder {
        private final Context context;
        private final UserAgent userAgent;
        private final ActionTracker actionTracker;
        /**
         * Null unless withAudioFocus is called, in which case build falls back to the system
         * AudioManager.
         */
        private AudioFocusSystem audioFocus;

        private Builder(Context context, UserAgent userAgent, ActionTracker actionTracker) {
            // Keeps the application context when there is one, and falls back to the given context
            // if getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.userAgent = userAgent;
            this.actionTracker = actionTracker;
        }

        /**
         * Replaces the system's audio focus.
         */
        public Builder withAudioFocus(AudioFocusSystem audioFocus) {
            this.audioFocus = audioFocus;
            return this;
        }

        public SmpPlayer build() {
            // One bus per build: everything below that takes a bus gets this instance, so separate
            // players don't share events.
            EventBus eventBus = new EventBus();
            UserAgent smpUserAgent = new UserAgentFactory().buildUserAgent(new AppVersionProvider() {
                @Override
                public String appVersion() {
                    return SMP_VERSION;
                }
            }, new OsVersionProvider() {
                @Override
                public String osVersion() {
                    return Build.VERSION.RELEASE;
                }
            }, userAgent);

            RendererRegistry rendererRegistry = new RendererRegistry();
            // DASH is registered before the progressive ExoPlayerRendererBuilder; both use the
            // combined user agent, and the DASH builder also gets a MainLooperProvider.
            rendererRegistry.register(new DashRendererBuilder(context, smpUserAgent, new MainLooperProvider()));
            rendererRegistry.register(new ExoPlayerRendererBuilder(context, smpUserAgent));
            // A single switch that always answers false, passed to both ExoPlayerFactory and
            // PlaybackController so both read the same setting.
            Analytics liveWindowSeeking = () -> false;
            // The provider builds a new ExoPlayer on every getPlayer call; ExoPlayerFactory also
            // receives the renderer registry and a WallClock.
            ExoPlayerFactory playerHost = new ExoPlayerFactory(new ExoPlayerProvider() {
                @Override
                public ExoPlayer getPlayer() {
                    return ExoPlayer.Factory.newInstance(3);
                }
            }, rendererRegistry, new WallClock(), liveWindowSeeking);

            PlayerSettings settings = new PlayerSettings();
            // The controller's Clock is built on a Handler for the main looper, and the TimeSource
            // constants set its position refresh, live tolerance and pause timeout.
            PlaybackController playbackController = new PlaybackController(playerHost, new Clock(new Handler(Looper.getMainLooper())),
                    POSITION_REFRESH, eventBus, LIVE_TOLERANCE, settings, liveWindowSeeking, PAUSE_TIMEOUT);

            FullScreenController fullScreenController = new FullScreenController(new IntentFullScreenLauncher(context), new AndroidFullScreenSettings(context));
            PlayoutWindowController playoutWindowController = PlayoutWindowController.create(context, null, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // Each logger and tracker is created with the bus and then only stored in this list;
            // PlayerController keeps the list in a field, so they live as long as the player.
            List<Object> busListeners = new ArrayList<>();
            busListeners.add(new PlaybackLogger(new LogcatEventLogger(), eventBus));
            busListeners.add(new ConnectionErrorTracker(actionTracker, eventBus));
            busListeners.add(new DashUnavailableTracker(actionTracker, eventBus));
            busListeners.add(new FatalErrorTracker(actionTracker, eventBus));
            busListeners.add(new PauseTracker(actionTracker, eventBus));
            busListeners.add(new RendererBuildTracker(actionTracker, eventBus));
            busListeners.add(new ResumeTracker(actionTracker, eventBus));
            busListeners.add(new SeekTracker(actionTracker, eventBus));
            busListeners.add(new SubtitlesOffTracker(actionTracker, eventBus));
            busListeners.add(new SubtitlesOnTracker(actionTracker, eventBus));
            busListeners.add(new VolumeTracker(actionTracker, eventBus));

            // The controller needs the full-screen controller at construction, and the full-screen
            // controller needs the player, so setPlayer closes the loop afterwards.
            PlayerController player = new PlayerController(eventBus, playbackController, settings,
                    fullScreenController, playoutWindowController, busListeners);
            fullScreenController.setPlayer(player);

            // A focus system given through withAudioFocus replaces the AudioFocusRequester built
            // on the system's AUDIO_SERVICE.
            AudioFocusSystem focus = audioFocus != null ? audioFocus
                    : new AudioFocusRequester((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            // AudioFocusManager and PhoneStateMonitor are given the player at construction, and
            // build returns the player only after both exist.
            new AudioFocusManager(focus, player, new AudioLevels(0.2f, 1.0f));
            new PhoneStateMonitor(player, new BroadcastReceiverRegistry(context));
            return player;
        }
    }
}
