/*
 * Public front for playback. Its commands go to a PlayerHost, which runs the engine on a separate
 * thread. Engine events come back on the thread that built this object and are fanned out to every
 * registered PlaybackListener2. State events are turned into public states, IDLE to IDLE, STARTING
 * to BUFFERING and STARTED to PLAYING, and the newest one is kept. The constructor must run on a
 * thread with a Looper, because the host binds its callback handler there.
 */
package uk.co.quarator.android.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlaybackController {
    protected static final String TAG = "uk.co.quarator.android.a.a.b";
    private PlayerHost playerHost;
    private MediaSource mediaSource;
    private int seekPositionMs;
    private PlaybackState playbackState;
    private int durationMs;

    private MediaPlaybackEngine.EngineListener engineListener = new MediaPlaybackEngine.EngineListener() {
        @Override
        public void onStateChanged(String playableId, MediaPlaybackEngine.EngineState newState, MediaPlaybackEngine.EngineState oldState) {
            LogFlags.debug(TAG, "STATECHANGE Fix/AsyncWrapperStateChange" + oldState + "->" + newState);
            notifyStateChanged(playableId, newState, oldState);
        }

        @Override
        public void onPositionUpdate(String playableId, int pos, int duration) {
            notifyPosition(playableId, pos, duration);
        }

        @Override
        public void onCompletion(String playableId) {
            notifyCompletion(playableId);
        }

        @Override
        public void onError(String playableId) {
            notifyError(playableId);
        }
    };
    /**
     * Listeners are called in the order added; adding the same one twice calls it twice.
     */
    private List<PlaybackListener2> listeners = new ArrayList<PlaybackListener2>();

    public PlaybackController(Context context) {
        playerHost = new PlayerHost(context);
        playerHost.setListener(engineListener);
    }

    protected void notifyError(String playableId) {
        for (PlaybackListener2 listener : listeners) {
            listener.onPlaybackError(playableId);
        }
    }

    protected void notifyCompletion(String playableId) {
        for (PlaybackListener2 listener : listeners) {
            listener.onPlaybackComplete(playableId);
        }
    }

    protected void notifyPosition(String playableId, int pos, int duration) {
        for (PlaybackListener2 listener : listeners) {
            listener.onPositionUpdate(playableId, pos, duration);
        }
    }

    protected void notifyStateChanged(String playableId, MediaPlaybackEngine.EngineState newState, MediaPlaybackEngine.EngineState oldState) {
        // Stored before the listeners run; the old state is converted the same way for each call.
        playbackState = toPublicState(newState);

        for (PlaybackListener2 listener : listeners) {
            listener.onPlayerStateUpdated(playableId, playbackState, toPublicState(oldState));
        }
    }

    private PlaybackState toPublicState(MediaPlaybackEngine.EngineState state) {
        switch (state) {
            case IDLE:
                return PlaybackState.IDLE;
            case STARTING:
                return PlaybackState.BUFFERING;
            case STARTED:
                return PlaybackState.PLAYING;
            default:
                return null;
        }
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        durationMs = -1;
        // Applied on the control thread, where the engine drops the previous source's duration and
        // resume point.
        playerHost.setSource(this.mediaSource);
    }

    public void start() {
        playerHost.start();
    }

    public void stop() {
        playerHost.stop();
    }

    public void seekTo(int posMs) {
        seekPositionMs = posMs;
        playerHost.seekTo(posMs);
    }

    public void setVolume(float volume) {
        playerHost.setVolume(volume);
    }

    public void addListener(PlaybackListener2 listener) {
        listeners.add(listener);
    }

    /**
     * Stops the engine and ends the control thread, so commands sent after this are not processed.
     */
    public void release() {
        playerHost.release();
    }

}
