/*
 * Wraps a one-renderer ExoPlayer behind the InternalMediaPlayer interface and turns its numeric
 * playback states into PlaybackState events for the registered listeners. setPlayable rebuilds the
 * player and asks the AudioRendererBuilder for a renderer, which arrives later through
 * MyAudioRenderReceiver and is prepared only if its id still matches the current item. A start or
 * seekTo made before the player reaches READY is held in playWhenReady and initialSeek, then
 * applied when the READY callback arrives. lastPlayerState is shared by every notification path,
 * so listeners hear only real transitions, and the PositionPoller sends position updates only
 * while playing.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

import java.util.ArrayList;

import uk.co.quarator.android.media.PlaybackListener2;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.iplayerradiov2.playback.service.PositionPoller;
import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper;

public final class ExoPlayerWrapper implements RetryMediaPlayerWrapper.InternalMediaPlayer {

    private static final String TAG = "ExoPlayerWrapper";

    public static final int INVALID_SEEK = -1;

    private ExoPlayer exoPlayer;
    /**
     * Holds each listener once (see addPlaybackEventListener). Every notify method walks this list
     * in order.
     */
    private ArrayList<PlaybackListener2> listeners = new ArrayList<PlaybackListener2>();
    private OnExceptionListener onExceptionListener;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private AudioRendererBuilder.AudioRendererReceiver renderReceiver = new MyAudioRenderReceiver();
    private final AudioRendererBuilder audioRendererBuilder;
    private final PositionPoller positionPoller;
    private String playableId;
    /**
     * A seek requested before the player was READY, in milliseconds, or INVALID_SEEK when none is
     * pending.
     */
    private long initialSeek = INVALID_SEEK;
    private boolean isLive;
    /**
     * Set when start() arrives before READY, so onInternalStateReady begins playback once the
     * player is prepared.
     */
    private boolean playWhenReady = false;
    
    private PlaybackState lastPlayerState = PlaybackState.IDLE;

    public ExoPlayerWrapper(AudioRendererBuilder audioRendererBuilder) {
        this.audioRendererBuilder = audioRendererBuilder;
        this.positionPoller = new PositionPoller(new PositionPoller.PositionUpdateListener() {
            @Override
            public void onPositionUpdated() {
                notifyPositionUpdate();
            }
        });
    }

    /**
     * Stops and releases any previous instance before creating a new one, so two players never
     * hold audio at once. Each new instance gets its own ExoPlayerListener.
     */
    private void resetExoPlayer()
    {
        if(exoPlayer != null)
        {
            exoPlayer.stop();
            exoPlayer.release();
        }
        exoPlayer = ExoPlayer.Factory.newInstance(1);
        exoPlayer.addListener(new ExoPlayerListener());
    }

    @Override
    public void addPlaybackEventListener(PlaybackListener2 listener)
    {
        // Uses equals, so adding the same listener twice still delivers each event to it only
        // once.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void stop()
    {
        // Cleared so a start that is still waiting for READY does not resume playback after a
        // stop.
        playWhenReady = false;

        if(exoPlayer != null)
        {
            if (isLive) { // live streams are stopped outright, on-demand ones only paused
                exoPlayer.stop();
            }
            else
            {
                exoPlayer.setPlayWhenReady(false);
            }
        }
        positionPoller.stopPositionPolling();
    }

    /**
     * Set by renderer or player errors so the next setPlayable rebuilds the player even for the
     * same item id.
     */
    private boolean resetOnSetPlayable;

    @Override
    public void setPlayable(BBCiPlayerRadioPlayableItem playable)
    {
        // If playableChanged is false, playableId is non-null, which means an earlier call already
        // created exoPlayer; hasPlaybackEnded can therefore dereference it without a null check.
        // Live items and items that have ended are always reloaded.
        boolean playableChanged = playableId == null || !playableId.equals(playable.getId());
        boolean requestNewPlayable = playableChanged || hasPlaybackEnded() || playable.isLive() || resetOnSetPlayable;

        if(requestNewPlayable)
        {
            // Sent before playableId is replaced, so listeners get IDLE under the outgoing item's
            // id. Nothing is sent on the very first item.
            if (playableChanged && playableId != null) {
                notifyStateChange(PlaybackState.IDLE);
            }

            // Reset without notifying, so the BUFFERING sent by the next start() counts as a
            // change and reaches listeners.
            lastPlayerState = PlaybackState.IDLE;

            playableId = playable.getId();
            isLive = playable.isLive();
            resetOnSetPlayable = false;

            resetExoPlayer();
            // Drops any start or seek left pending from the previous item.
            playWhenReady = false;
            initialSeek = INVALID_SEEK;
            audioRendererBuilder.requestRenderer(playable.getUrl(), playableId, renderReceiver);
        }
    }

    private boolean hasPlaybackEnded()
    {
        return exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    @Override
    public void seekTo(int milliseconds)
    {
        // Example: seekTo(30000) while preparing stores 30000. startPlayFromReadyState applies it
        // once, when playback begins.
        if (isExoPlayerReady())
        {
            exoPlayer.seekTo(milliseconds);
        }
        else
        {
            this.initialSeek = milliseconds;
        }
    }

    private boolean isExoPlayerReady()
    {
        return exoPlayer != null && exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    @Override
    public void setVolume(float volume) {
        // Does nothing until both the player and the renderer exist. An earlier volume is not
        // stored, so it is not applied when the renderer arrives.
        if (exoPlayer != null && audioRenderer != null)
        {
            exoPlayer.sendMessage(audioRenderer, 1, volume);
        }
    }

    @Override
    public void start()
    {
        // Listeners always see BUFFERING first. When the player is already READY,
        // startPlayFromReadyState moves them straight on to PLAYING.
        notifyStateChange(PlaybackState.BUFFERING);

        if (isExoPlayerReady())
        {
            startPlayFromReadyState();
        }
        else
        {
            playWhenReady = true;
        }
    }

    @Override
    public void release() {
        if (exoPlayer != null)
        {
            exoPlayer.release();
        }
    }

    private void onAudioRenderReady(MediaCodecAudioTrackRenderer renderer, String playableId)
    {
        this.audioRenderer = renderer;
        // A renderer that was requested for an earlier item arrives with a different id and is not
        // prepared on the current player.
        if (this.playableId.equals(playableId) && exoPlayer != null)
        {
             exoPlayer.prepare(renderer);
        }
    }

    /**
     * Reports the id that the failed request was made for, which may differ from the current
     * playableId.
     */
    private void onAudioRendererError(Exception exception, String playableId)
    {
        for(PlaybackListener2 listener : listeners)
        {
            listener.onPlaybackError(playableId);
        }

        resetOnSetPlayable = true;
    }

    public void setOnExceptionListener(OnExceptionListener onExceptionListener)
    {
        this.onExceptionListener = onExceptionListener;
    }

    private void notifyPlaybackError()
    {
        for (PlaybackListener2 listener : listeners)
        {
            listener.onPlaybackError(playableId);
        }
    }

    private void notifyException(ExoPlaybackException exception)
    {
        if (onExceptionListener != null)
        {
            onExceptionListener.onException(playableId, exception);
        }
    }

    private void notifyPlaybackComplete()
    {
        for(PlaybackListener2 listener : listeners)
        {
            listener.onPlaybackComplete(playableId);
        }
    }

    /**
     * Only rebuffering during playback is reported. Preparing from IDLE does not change the state
     * that listeners see.
     */
    private void notifyBufferingStateIfPlaying()
    {
        if (isPlaying()) {
            notifyStateChange(PlaybackState.BUFFERING);
        }
    }

    private boolean isPlaying()
    {
        return lastPlayerState == PlaybackState.PLAYING;
    }

    /**
     * There are three cases. If a start() is pending, playback begins. If the player is already
     * set to play, the state is PLAYING and polling starts. Otherwise the player is paused and
     * ready, which is reported as IDLE.
     */
    private void onInternalStateReady() {

        if (playWhenReady)
        {
            playWhenReady = false;
            startPlayFromReadyState();
        }
        else
        {
            if(exoPlayer.getPlayWhenReady())
            {
                notifyStateChange(PlaybackState.PLAYING);
                startPlaybackProgressEventNotifier();
            }
            else
            {
                notifyStateChange(PlaybackState.IDLE);
                stopPlaybackProgressEventNotifier();
            }
        }
    }

    private void startPlaybackProgressEventNotifier()
    {
        positionPoller.startPositionPolling();
    }

    private void stopPlaybackProgressEventNotifier()
    {
        positionPoller.stopPositionPolling();
    }

    private void startPlayFromReadyState()
    {
        // The seek is applied before playing and then cleared, so it is used exactly once.
        if (initialSeek != INVALID_SEEK)
        {
            exoPlayer.seekTo(initialSeek);
            initialSeek = INVALID_SEEK;
        }

        exoPlayer.setPlayWhenReady(true);
        notifyStateChange(PlaybackState.PLAYING);
        startPlaybackProgressEventNotifier();
    }

    /**
     * Each listener receives both the new and the previous state. A repeated state, such as
     * BUFFERING followed by BUFFERING, is dropped.
     */
    private void notifyStateChange(PlaybackState newPlayerState)
    {
        if(!newPlayerState.equals(lastPlayerState))
        {
            for(PlaybackListener2 listener : listeners)
            {
                listener.onPlayerStateUpdated(playableId, newPlayerState, lastPlayerState);
            }

            lastPlayerState = newPlayerState;
        }
    }

    private void notifyPositionUpdate() {

        if (exoPlayer != null) {
            // The player's long millisecond position is narrowed to int for listeners. The
            // duration comes from getDuration.
            int currentPositionMilliSeconds = (int) exoPlayer.getCurrentPosition();
            int durationMilliseconds = getDuration();

            for (PlaybackListener2 listener : listeners) {
                listener.onPositionUpdate(playableId, currentPositionMilliSeconds, durationMilliseconds);
            }
        }
    }

    private int getDuration() {
        // live streams report no duration
        return isLive ? 0 : (int) exoPlayer.getDuration();
    }

    private class ExoPlayerListener implements ExoPlayer.Listener
    {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            // STATE_ENDED reports completion before IDLE, so listeners see the finish while the
            // state is still the previous one.
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    notifyBufferingStateIfPlaying();
                    stopPlaybackProgressEventNotifier();
                    break;
                case ExoPlayer.STATE_ENDED:
                    notifyPlaybackComplete();
                    notifyStateChange(PlaybackState.IDLE);
                    stopPlaybackProgressEventNotifier();
                    break;
                case ExoPlayer.STATE_IDLE:
                    notifyStateChange(PlaybackState.IDLE);
                    stopPlaybackProgressEventNotifier();
                    break;
                case ExoPlayer.STATE_PREPARING:
                    notifyBufferingStateIfPlaying();
                    stopPlaybackProgressEventNotifier();
                    break;
                case ExoPlayer.STATE_READY:
                    onInternalStateReady();
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            notifyException(e);
            notifyPlaybackError();
            // Sends the raw exception to the single OnExceptionListener and a generic error to all
            // listeners, then forces a rebuild on the next setPlayable.
            resetOnSetPlayable = true;
        }

        @Override
        public void onPlayWhenReadyCommitted() {}
    }

    /**
     * Holds at most one receiver, which setOnExceptionListener replaces. It gets the current
     * playableId along with the player's exception.
     */
    public interface OnExceptionListener {
        void onException(String playableId, Exception exception);
    }

    /**
     * A single instance serves every renderer request, so the playableId argument is what ties
     * each callback to its item.
     */
    private class MyAudioRenderReceiver implements AudioRendererBuilder.AudioRendererReceiver
    {
        @Override
        public void onAudioRendererReady(MediaCodecAudioTrackRenderer renderer, String playableId) {
            ExoPlayerWrapper.this.onAudioRenderReady(renderer, playableId);
        }

        @Override
        public void onError(Exception exception, String playableId) {
            ExoPlayerWrapper.this.onAudioRendererError(exception, playableId);
        }
    }
}
