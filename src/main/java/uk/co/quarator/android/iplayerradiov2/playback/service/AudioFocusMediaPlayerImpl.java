/*
 * Wraps a MediaPlayer so that playback follows system audio focus. play asks for focus first. A
 * transient loss stops or ducks the inner player, and a later gain undoes whichever of those was
 * done. The wrapper installs itself as the inner player's event listener and drops events for any
 * playable other than the current one. It keeps its own state, so outside listeners hear only real
 * changes. audioFocusLossCause records which reaction was taken; stop, playback errors and
 * permanent loss clear it. setPlaybackEventListener must be called before events arrive, because
 * events are forwarded to eventListener without a null check.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.media.AudioManager;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.media.PlaybackState;

public final class AudioFocusMediaPlayerImpl implements AudioFocusMediaPlayer
{
    /**
     * Volume used while another app holds transient focus that allows ducking; play and a focus
     * gain after ducking restore NON_DUCKED_VOLUME.
     */
    public static final float DUCKED_VOLUME = 0.1f;
    public static final float NON_DUCKED_VOLUME = 1.0f;

    /**
     * <ul>
     * <li>NONE : Audio focus not lost</li>
     * <li>LOST_TRANSIENT : Paused playback because we lost audio focus.</li>
     * <li>LOST_DUCKED : Ducking playback because we lost audio focus.</li>
     * </ul>
     */
    public enum AudioFocusLossCause
    {
        NONE, LOST_TRANSIENT, LOST_DUCKED
    };

    private final static String TAG = AudioFocusMediaPlayerImpl.class.getCanonicalName();

    private final MediaPlayer mediaPlayer;
    private MediaPlayer.PlayableProvider playableProvider;
    private PlaybackListener eventListener;
    private AudioFocusHelper audioFocusHelper;
    /**
     * Tracked here from filtered inner events rather than read from the inner player; getState and
     * isPlaying report this value.
     */
    private PlaybackState state = PlaybackState.IDLE;
    /**
     * Remembers how the last transient loss was handled, so the next AUDIOFOCUS_GAIN knows whether
     * to restart playback, restore volume or do nothing.
     */
    private AudioFocusLossCause audioFocusLossCause = AudioFocusLossCause.NONE;

    private PlaybackListener internalPlaybackEventListener = new PlaybackListener()
    {

        @Override
        public void onPlayerStateUpdated(final PlayableId id, final PlaybackState newState, final PlaybackState oldState)
        {
            // Events are ignored when no playable is set or when they carry another id, such as
            // late events from the previous item after setPlayable.
            if (playableProvider != null && id.equals(playableProvider.getPlayableId()))
            {
                // IDLE, PLAYING and BUFFERING pass through onStateChange, which updates state and
                // suppresses repeats. Any other state is forwarded as-is with the inner oldState
                // and leaves the state field unchanged.
                switch (newState)
                {
                    case IDLE:
                        AudioFocusMediaPlayerImpl.this.onStateChange(id, PlaybackState.IDLE);
                        break;

                    case PLAYING:
                        onStateChange(id, PlaybackState.PLAYING);
                        break;

                    case BUFFERING:
                        onStateChange(id, PlaybackState.BUFFERING);
                        break;

                    default:
                        eventListener.onPlayerStateUpdated(id, newState, oldState);
                        break;
                }
            }

        }

        @Override
        public void onPositionUpdate(PlayableId id, int position, int bufferPosition)
        {
            eventListener.onPositionUpdate(id, position, bufferPosition);
        }

        @Override
        public void onPlaybackComplete(PlayableId id)
        {
            AudioFocusMediaPlayerImpl.this.eventListener.onPlaybackComplete(id);
        }

        @Override
        public void onPlaybackError(PlayableId id, ErrorReason reason)
        {

            // Clearing the cause stops a later focus gain from restarting an item that failed. The
            // state is forced to IDLE before the error is reported.
            audioFocusLossCause = AudioFocusLossCause.NONE;
            onStateChange(id, PlaybackState.IDLE);
            eventListener.onPlaybackError(id, reason);
        }
    };

    public AudioFocusMediaPlayerImpl(MediaPlayer mediaPlayer, AudioFocusHelper audioFocusHelper)
    {
        this.mediaPlayer = mediaPlayer;
        // From here on, every event from the inner player passes through
        // internalPlaybackEventListener.
        this.mediaPlayer.setPlaybackEventListener(internalPlaybackEventListener);
        this.audioFocusHelper = audioFocusHelper;

    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            // Reacts only if the inner player is playing. Otherwise the cause is left as it was,
            // so a later gain does not start playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying())
                {
                    audioFocusLossCause = AudioFocusLossCause.LOST_TRANSIENT;
                    // Stops rather than pauses; LOST_TRANSIENT makes the next gain call play on
                    // the inner player.
                    mediaPlayer.stop();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying())
                {
                    audioFocusLossCause = AudioFocusLossCause.LOST_DUCKED;
                    mediaPlayer.setVolume(DUCKED_VOLUME);
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:

                // audioFocusLossCause is reset after the restore, so a repeat gain does nothing.
                switch (audioFocusLossCause)
                {
                    case LOST_DUCKED:
                        mediaPlayer.setVolume(NON_DUCKED_VOLUME);
                        break;

                    case LOST_TRANSIENT:
                        mediaPlayer.play();
                        break;

                    case NONE:
                        break;

                    default:
                        break;
                }
                audioFocusLossCause = AudioFocusLossCause.NONE;
                break;

            // Permanent loss clears the cause first, so no later gain resumes playback, and then
            // gives focus back.
            case AudioManager.AUDIOFOCUS_LOSS:

                audioFocusLossCause = AudioFocusLossCause.NONE;
                mediaPlayer.stop();

                // Hand back the audio focus
                audioFocusHelper.abandonAudioFocus();
                break;
        }

    }

    @Override
    public void play()
    {

        // requestAudioFocusGain also passes the result to the helper's listener. If focus is
        // refused, nothing plays and the state does not change.
        int audioFocusResult = audioFocusHelper.requestAudioFocusGain();
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            // Resets the volume in case an earlier ducked volume is still set.
            mediaPlayer.setVolume(NON_DUCKED_VOLUME);
            mediaPlayer.play();
        }
    }

    @Override
    public void stop()
    {
        mediaPlayer.stop();
        // Cleared so that a focus gain after an explicit stop does not resume playback.
        audioFocusLossCause = AudioFocusLossCause.NONE;
    }

    @Override
    public void setPlaybackEventListener(PlaybackListener eventListener)
    {
        this.eventListener = eventListener;
    }

    @Override
    public void setVolume(float volume)
    {
        mediaPlayer.setVolume(volume);
    }

    @Override
    public void setPlayable(PlayableProvider playableProvider)
    {
        if (this.playableProvider != null && this.playableProvider.getPlayableId() != null)
        {
            // The old playable is moved to IDLE before the switch, because once playableProvider
            // changes, later events for the old id are filtered out.
            onStateChange(this.playableProvider.getPlayableId(), PlaybackState.IDLE);
        }

        this.playableProvider = playableProvider;
        mediaPlayer.setPlayable(this.playableProvider);
    }

    @Override
    public void seekBy(PlayableId id, int msec)
    {
        mediaPlayer.seekBy(id, msec);
    }

    @Override
    public void resetPosition()
    {
        mediaPlayer.resetPosition();
    }

    @Override
    public PlaybackState getState()
    {
        return state;
    }

    @Override
    public boolean isPlaying()
    {
        // BUFFERING counts as playing, so focus loss during buffering is judged elsewhere by the
        // inner player's own isPlaying.
        return getState() != null && (getState() == PlaybackState.BUFFERING || getState() == PlaybackState.PLAYING);
    }

    @Override
    public void seekTo(PlayableId id, int position)
    {
        mediaPlayer.seekTo(id, position);

    }

    /**
     * Example: with state PLAYING, a new PLAYING does nothing; a new IDLE sets state to IDLE and
     * sends (id, IDLE, PLAYING) to the listener.
     */
    private void onStateChange(final PlayableId playableId, final PlaybackState newState)
    {
        final PlaybackState oldState = AudioFocusMediaPlayerImpl.this.state;

        if (newState != oldState)
        {
            AudioFocusMediaPlayerImpl.this.state = newState;
            eventListener.onPlayerStateUpdated(playableId, AudioFocusMediaPlayerImpl.this.state, oldState);
        }
    }

    @Override
    public void release()
    {
        mediaPlayer.release();
    }

}
