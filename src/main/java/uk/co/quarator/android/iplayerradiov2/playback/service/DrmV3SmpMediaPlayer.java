/*
 * Adapts a DRM on-demand audio SmpPlayer to MediaPlayerApi. The constructor builds the player with
 * a focus handler and statistics hooks that do nothing, and loads the play request for the
 * programme id at once. It then registers listeners that cache the position, the duration and a
 * playing flag; the getters read only these cached values. Prepare and seek completion are
 * reported synchronously to the listeners stored by their setters, so those setters must be called
 * before prepareAsync and seekTo. Errors are posted to the main thread and reduced to an ErrorCode
 * ordinal.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import bbc.co.uk.mobiledrm.v3.analytics.DefaultFrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.hss.HssDownloadLoader;
import bbc.co.uk.mobiledrm.v3.hss.HssDownloadLoaderBuilder;
import bbc.co.uk.mobiledrm.v3.player.DrmPlayRequestFactory;

import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.SmpFactory;
import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.audio.focus.AudioFocusSystem;
import uk.co.quarator.smpan.eventhandlers.PlayerCore;
import uk.co.quarator.smpan.media.errors.ContentExpiredError;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;

public final class DrmV3SmpMediaPlayer implements MediaPlayerApi {

    /**
     * The ordinal is what onError receives as its first argument: UNKNOWN gives 0 and EXPIRED
     * gives 1.
     */
    public enum ErrorCode {
        UNKNOWN,
        EXPIRED
    }

    /**
     * Answers every focus request and every abandon with false and never touches the AudioManager;
     * it is passed to the player builder.
     */
    public static final AudioFocusSystem NULL_AUDIO_FOCUS = new AudioFocusSystem() {
        @Override
        public boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener) {
            return false;
        }

        @Override
        public boolean abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
            return false;
        }
    };
    private static final String TAG = DrmV3SmpMediaPlayer.class.getName();
    private static final UserAgent USER_AGENT = new UserAgent("uk.co.quarator.android.iplayerradio", "2.15.7.11054");
    /**
     * Passed to the play request factory; seek, buffer and position sync calls are all dropped.
     */
    private static final PlayerCore NULL_STATS_PROVIDER = new PlayerCore() {
        // NULL IMPL
        @Override
        public void seek(Position from, Position to, Map<String, String> context) {
        }

        @Override
        public void updateBuffer(PlaybackSnapshot snapshot) {
        }

        @Override
        public void syncPosition(PlaybackSnapshot snapshot, Map<String, String> context) {
        }
    };
    /**
     * Passed to the player builder; every tracked action is dropped.
     */
    private static final ActionTracker NULL_USER_INTERACTION_STATS_PROVIDER = new ActionTracker() {
        @Override
        public void trackAction(ActionTracker.Action action, Map<String, String> trackingData) {
        }
    };
    /**
     * getAudioSessionId returns this fixed constant rather than asking the player.
     */
    private static final int AUDIO_SESSION_ID = 2;
    private final SmpPlayer smp;

    /**
     * Updated only by the progress listener, so both lastProgress and duration read 0 until the
     * first progress callback.
     */
    private long lastProgress;
    /**
     * Set by the playing and leavingPlaying callbacks; isPlaying returns it directly.
     */
    private boolean playing;
    private MediaPlayerApi.PreparedListener onPreparedListener;
    private MediaPlayerApi.SeekCompleteListener onSeekCompleteListener;
    private long duration;

    public DrmV3SmpMediaPlayer(ProgrammeId pid,  Context context) {
        Logger.debug(TAG, "Creating DrmV3SmpMediaPlayer for pid: " + pid);
        final String downloadBaseUrl = "";

        HssDownloadLoader hssDownloadLoader = new HssDownloadLoaderBuilder(context).build();


        smp = SmpFactory.builder(context, USER_AGENT, NULL_USER_INTERACTION_STATS_PROVIDER)
                .withAudioFocus(NULL_AUDIO_FOCUS)
                .build();

        // Content is requested here, in the constructor, before prepareAsync is called.
        smp.load(DrmPlayRequestFactory
                .create(new DrmRequest(pid.stringValue()), downloadBaseUrl,
                        PlaybackModeChange.Mode.ON_DEMAND, PlaybackModeChange.MediaType.AUDIO, hssDownloadLoader, new DefaultFrameLayoutFactory(), NULL_STATS_PROVIDER)
                .build());

        final PlayerListener.ProgressListener progressListener = new PlayerListener.ProgressListener() {
            @Override
            public void progress(PlaybackSnapshot snapshot) {
                lastProgress = snapshot.getPosition().toLong();
                // Duration is end minus start; e.g. start 5,000 and end 3,605,000 give 3,600,000.
                duration = snapshot.getEndTime() - snapshot.getStartTime().toLong();
            }
        };

        smp.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                playing = true;
            }

            @Override
            public void leavingPlaying() {
                playing = false;
            }
        });


        smp.addProgressListener(progressListener);
    }

    @Override
    public void prepareAsync() {
        // Reports prepared at once, on the caller's thread, without waiting for the load started
        // in the constructor.
        onPreparedListener.onPrepared();
    }

    @Override
    public void start() {
        Logger.debug(TAG, "smp.play()");
        smp.play();
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "smp.stop()");
        smp.stop();
    }

    @Override
    public void seekTo(int position) {
        Logger.debug(TAG, "smp.seekTo(" + position + ")");
        smp.seekTo(Position.fromMillis(position));
        // Completion is reported as soon as the seek is issued, not when the player finishes it.
        onSeekCompleteListener.onSeekComplete();
    }

    @Override
    public void reset() {
        Logger.debug(TAG, "reset()");
        // Resetting only stops the player; the loaded content and listeners stay in place.
        stop();
    }

    public void release() {
        Logger.debug(TAG, "release()");
        // Release also only stops the player.
        stop();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getCurrentPosition() {
        return (int) lastProgress;
    }

    @Override
    public int getDuration() {
        return (int) duration;
    }

    @Override
    public void setOnErrorListener(final MediaPlayerApi.ErrorListener onErrorListener) {
        // Each call adds another error listener, so calling this twice makes both listeners
        // report.
        smp.addErrorListener(new PlayerListener.PlayerEvents.ErrorListener() {
            @Override
            public void error(final ErrorDetails smpError) {
                // Posting to the main looper means onErrorListener always runs on the main thread,
                // whichever thread the player reports from.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "smp error: " + smpError.toString());
                        ErrorCode code = ErrorCode.UNKNOWN;
                        // Only ContentExpiredError maps to EXPIRED; any other error is UNKNOWN,
                        // and the second argument is always 0.
                        if (smpError instanceof ContentExpiredError) {
                            code = ErrorCode.EXPIRED;
                        }
                        onErrorListener.onError(code.ordinal(), 0);
                    }
                });
            }

            @Override
            public void leavingError() {

            }
        });
    }

    @Override
    public void setOnPreparedListener(final MediaPlayerApi.PreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(final MediaPlayerApi.CompletionListener onCompletionListener) {
        // As with the error listener, each call adds one more ended listener.
        smp.addEndedListener(new PlayerListener.PlayerEvents.EndedListener() {
                  @Override
                  public void ended() {
                      onCompletionListener.onCompletion();
                  }
              }
        );
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayerApi.SeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public int getAudioSessionId() {
        return AUDIO_SESSION_ID;
    }

    /**
     * The stream type is ignored.
     */
    @Override
    public void setAudioStreamType(int streamMusic) {

    }

    /**
     * Info events are not reported.
     */
    @Override
    public void setOnInfoListener(MediaPlayerApi.InfoListener infoListener) {

    }

    /**
     * Volume changes are ignored.
     */
    @Override
    public void setVolume(float left, float right) {

    }
}
