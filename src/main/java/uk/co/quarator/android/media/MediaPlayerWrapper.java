/*
 * Keeps its own copy of a player's lifecycle as a ten-value state and reports every change to one
 * StateListener. The control calls initialize, prepare, start, stop and reset set the state
 * themselves. The player's asynchronous callbacks, routed through a private adapter, set PREPARED,
 * PLAYBACKCOMPLETED or ERROR. initialize accepts only IDLE, and stop and seekTo throw
 * IllegalPlayerStateException in states where they are not allowed. The expected order is
 * setMediaPlayer, setStateListener, initialize, prepare, then start once PREPARED arrives.
 */
package uk.co.quarator.android.media;

import java.util.EnumSet;

// Wraps a media player instance and generates events

public class MediaPlayerWrapper {
    private static final String TAG = MediaPlayerWrapper.class.getCanonicalName();
    /**
     * Set by initialize and sent with every state event.
     */
    private String playableId;

    public static enum MediaPlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        STOPPED,
        PAUSED,
        PLAYBACKCOMPLETED,
        ERROR,
        END
    }

    private MediaPlayerApi mediaPlayer = null;
    private MediaPlayerState state = MediaPlayerState.IDLE;
    /**
     * Kept so that a player attached later gets the last volume set.
     */
    private float volume = 1.0f;
    private StateListener stateListener = null;
    private MediaPlayerListener internalListener = new MediaPlayerListener();
    private boolean seeking;

    public MediaPlayerWrapper() {
    }

    /**
     * State is set to IDLE directly, so no event is sent here.
     */
    public void setMediaPlayer(MediaPlayerApi mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setVolume(volume, volume);
        registerPlayerListeners();
        state = MediaPlayerState.IDLE;
    }

    private void registerPlayerListeners() {
        mediaPlayer.setOnErrorListener(internalListener);
        mediaPlayer.setOnInfoListener(internalListener);
        mediaPlayer.setOnPreparedListener(internalListener);
        mediaPlayer.setOnCompletionListener(internalListener);
        mediaPlayer.setOnSeekCompleteListener(internalListener);
    }


    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Throws unless IDLE, so a used wrapper must be reset before it can be initialised again.
     */
    public void initialize(String playableId) {
        if (state != MediaPlayerState.IDLE) {
            throw new IllegalPlayerStateException("setPlayableIdAndState", state);
        }
        this.playableId = playableId;
        setState(MediaPlayerState.INITIALIZED);
    }

    /**
     * PREPARING is announced before prepareAsync, so the listener sees it before the PREPARED
     * callback.
     */
    public void prepare() {
        setState(MediaPlayerState.PREPARING);

        LogFlags.debug(TAG, "prepareAsync");
        mediaPlayer.prepareAsync();
    }

    /**
     * STARTED is set after the player's start returns; no state guard applies.
     */
    public void start() {
        LogFlags.debug(TAG, "start");
        mediaPlayer.start();
        setState(MediaPlayerState.STARTED);
    }

    public void stop() {
        if (isInState(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.ERROR)) {
            throw new IllegalPlayerStateException("stop", this.state);
        }
        LogFlags.debug(TAG, "stop");
        this.mediaPlayer.stop();
        setState(MediaPlayerState.STOPPED);
    }

    public boolean isPlaying() {
        LogFlags.debug(TAG, "isPlaying");
        return this.mediaPlayer.isPlaying();
    }

    /**
     * True for PREPARING, PREPARED, STARTED, PAUSED, PLAYBACKCOMPLETED and END.
     */
    public boolean isInPlayableState() {
        return !isInState(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.ERROR);
    }

    /**
     * Uses the same guard as isInPlayableState; completion comes back through onSeekComplete.
     */
    public void seekTo(int pos) {
        if (isInState(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.ERROR)) {
            throw new IllegalPlayerStateException("seekTo", state);
        }
        LogFlags.debug(TAG, "seekTo");
        mediaPlayer.seekTo(pos);
        seeking = true;
    }

    public int getCurrentPosition() {
        // Returns 0 in ERROR or IDLE without asking the player, which also covers a wrapper with
        // no player yet.
        return isInState(MediaPlayerState.ERROR, MediaPlayerState.IDLE) ? 0 : this.mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return this.mediaPlayer.getDuration();
    }

    public void reset() {
        mediaPlayer.reset();
        setState(MediaPlayerState.IDLE);
    }

    public void setAudioStreamType(int streamType) {
        this.mediaPlayer.setAudioStreamType(streamType);
    }

    /**
     * The null check lets a volume set before any player is attached be kept, and setMediaPlayer
     * then applies it.
     */
    public void setVolume(float vol) {
        volume = vol;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Notifies on every call, even when the state is unchanged, and needs the listener to be set.
     */
    private void setState(MediaPlayerState newState) {
        MediaPlayerState oldState = state;
        state = newState;
        LogFlags.debug(TAG, "STATE MediaPlayerStateWrapper " + state);
        stateListener.onStateChanged(playableId, state, oldState);
    }

    private void onPrepared() {
        setState(MediaPlayerState.PREPARED);
    }

    private void onPlaybackCompleted() {
        setState(MediaPlayerState.PLAYBACKCOMPLETED);
    }

    private boolean isInState(MediaPlayerState... states)
    {
        if (states.length == 0) {
            return false;
        }

        // EnumSet.of(first, rest) receives the first value again inside the array, and duplicates
        // collapse, so (ERROR, IDLE) gives {ERROR, IDLE}. The length check keeps states[0] from
        // throwing on an empty call.
        EnumSet<MediaPlayerState> set = EnumSet.of(states[0], states);
        return set.contains(state);
    }


    protected void onSeekComplete() {
        LogFlags.debug(TAG, "Seek complete");
        seeking = false;
    }

    /**
     * Returns false, so info events count as not handled.
     */
    protected boolean onInfo(int what, int extra) {
        LogFlags.info(TAG, "AbsMediaPlayer onInfo: what:" + what + " extra:" + extra);
        return false;
    }

    /**
     * Returns true, so the error counts as handled here.
     */
    private boolean onError(int what, int extra) {
        LogFlags.error(TAG, "Error during media playback: what=" + what + ", extra=" + extra);
        setState(MediaPlayerState.ERROR);
        return true;
    }

    public MediaPlayerState getState() {
        return state;
    }

    public boolean hasPreparedMedia() {
        return isInState(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.STOPPED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACKCOMPLETED);
    }

    public int getAudioSessionId() {
        // Returns 0 while no player is attached.
        return this.mediaPlayer != null ? this.mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * The third argument receives the previous state.
     */
    public interface StateListener {
        public void onStateChanged(String playableId, MediaPlayerState newState, MediaPlayerState currentState);
    }

    // This is here so we don't have to tell clients about our interface to the
    // player
    private class MediaPlayerListener implements MediaPlayerApi.CompletionListener, MediaPlayerApi.InfoListener, MediaPlayerApi.ErrorListener, MediaPlayerApi.PreparedListener, MediaPlayerApi.SeekCompleteListener {
        @Override
        public void onCompletion() {
            MediaPlayerWrapper.this.onPlaybackCompleted();
        }

        @Override
        public boolean onError(int what, int extra) {
            return MediaPlayerWrapper.this.onError(what, extra);
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return MediaPlayerWrapper.this.onInfo(what, extra);
        }

        @Override
        public void onPrepared() {
            MediaPlayerWrapper.this.onPrepared();
        }

        @Override
        public void onSeekComplete() {
            MediaPlayerWrapper.this.onSeekComplete();
        }

    }
}
