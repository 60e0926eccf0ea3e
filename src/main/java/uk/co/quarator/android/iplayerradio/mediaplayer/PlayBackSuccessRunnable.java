/*
 * Polls a MediaPlayerFixWrapper and the system AudioManager until both report active playback,
 * then tells a PlaybackSuccessListener of success, or of an error once the tries run out. start()
 * posts the first check one interval later. Each failed check reposts the same Runnable, so stop()
 * removing it ends the chain. The tries counter carries over between checks on this instance.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

/**
 * A final failsafe to ensure that a playback failure is reported to the user:
 * polls the media player until playback is confirmed or the tries run out.
 */
final class PlayBackSuccessRunnable {

    protected static final String TAG = PlayBackSuccessRunnable.class.getName();

    private final AudioManager mAudioManager;
    private final MediaPlayerFixWrapper mMediaPlayer;
    private final Handler mHandler;
    private final PlaybackSuccessListener mListener;
    
    static final int PLAYBACK_SUCCESS_INTERVAL_MILLIS = 500;
    private static final int MAX_PLAYBACK_SUCCESS_TRIES = 60; // This means the playback success runnable will run for 30s or until playback starts.
    
    int tries = 0;
    boolean killed = false;
    
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!killed) {
                boolean playing = mMediaPlayer.isPlaying();
                boolean musicActive = mAudioManager.isMusicActive();

                Log.d(TAG, "playing: " + playing + ", music active: " + musicActive);
                // Both signals must agree: the player's own flag and audio actually reaching the
                // music stream. On success nothing is reposted, so polling ends there.
                if (playing && musicActive) {
                    Log.i(TAG, "media is playing, checked " + tries + " extra times");
                    mListener.onPlaybackSuccess();
                } else {
                    // The post-increment compares the old count, so tries 0 through 59 each
                    // repost. A player that stays silent is therefore checked 61 times, the last
                    // about 30.5s after start(), before onPlaybackError fires.
                    if (tries++ < MAX_PLAYBACK_SUCCESS_TRIES) {
                        Log.d(TAG, "playback success check " + tries + " of " + MAX_PLAYBACK_SUCCESS_TRIES + "... ");
                        mHandler.postDelayed(this, PLAYBACK_SUCCESS_INTERVAL_MILLIS);
                    } else {
                        Log.d(TAG, "playback failed after checking " + tries + " times");
                        mListener.onPlaybackError();
                    }
                }
            }
        }
    };
    
    interface PlaybackSuccessListener {
        void onPlaybackSuccess();
        void onPlaybackError();
    }
    
    public PlayBackSuccessRunnable(Context context, MediaPlayerFixWrapper mediaPlayer, PlaybackSuccessListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = mediaPlayer;
        mListener = listener;
        // new Handler() binds to the Looper of the constructing thread, so checks and listener
        // callbacks run on that thread, and the constructor needs a thread that has a Looper.
        mHandler = new Handler();
    }
    
    public void start() {
        mHandler.postDelayed(mRunnable, PLAYBACK_SUCCESS_INTERVAL_MILLIS);
    }
    
    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }
}
