/*
 * Confirms that playback has actually started by polling every 500 ms after startChecking. Each
 * check asks whether the engine reports playing and whether the AudioManager reports music active.
 * The listener is then called once, with either confirmation or failure. The runnable reposts
 * itself on the handler until both checks pass or the retry budget runs out, and stopChecking
 * removes any pending check.
 */
package uk.co.quarator.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

final class PlaybackWatchdog {
    protected static final String TAG = "uk.co.quarator.android.a.a.g";
    private final MediaPlaybackEngine playbackStatus;
    private final AudioManager audioManager;
    private final Handler handler;
    private final WatchdogListener listener;

    /**
     * This counter is not reset by startChecking, so a later call continues counting from where
     * earlier runs stopped.
     */
    int playbackCheckCount = 0;
    boolean stopped = false;

    private Runnable checkRunnable = new Runnable() {
        @Override public void run() {
            if (!stopped) {
                boolean isPlaying = playbackStatus.isPlaying();
                boolean isPlayingAudio = audioManager.isMusicActive();
                LogFlags.debug(TAG, "playing: " + isPlaying + ", music active: " + isPlayingAudio);
                if (isPlaying && isPlayingAudio) {
                    LogFlags.info(TAG, "media is playing, checked " + playbackCheckCount
                                              + " extra times");
                    listener.onPlaybackConfirmed();
                } else {
                    // Because of the post-increment, runs 1 to 60 see 0 to 59 and retry, while run
                    // 61 sees 60 and fails, about 30.5 s after startChecking.
                    if (playbackCheckCount++ < 60) {
                        LogFlags.debug(
                                TAG,
                                "playback success check " + playbackCheckCount + " of 60... ");
                        handler.postDelayed(this, 500L);
                    } else {
                        LogFlags.debug(TAG, "playback failed after checking " + playbackCheckCount
                                                  + " times");
                        listener.onPlaybackFailed();
                    }
                }
            }
        }
    };

    interface WatchdogListener {
        void onPlaybackConfirmed();

        void onPlaybackFailed();
    }

    public PlaybackWatchdog(Context context, MediaPlaybackEngine playbackStatus,
            WatchdogListener listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.playbackStatus = playbackStatus;
        this.listener = listener;
        // The Handler is bound to the constructing thread's Looper, so checks and listener calls
        // run on that thread.
        handler = new Handler();
    }

    public void startChecking() {
        handler.postDelayed(checkRunnable, 500L);
    }

    public void stopChecking() {
        handler.removeCallbacks(checkRunnable);
    }

}
