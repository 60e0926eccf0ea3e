/*
 * Gives the app a player for one playable at a time, built on MediaPlayerAsyncWrapper. Commands go
 * straight to the wrapper, which runs them on its own thread. The wrapper's events come back
 * through mInternalListener, which updates the cached state and position and passes each event to
 * every registered PlaybackEventListener. The getters read only these cached fields, so they
 * reflect the last event or call rather than querying the player.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.mediaplayer.MediaPlayerFixWrapper.EventListener;
import uk.co.quarator.android.iplayerradio.mediaplayer.MediaPlayerFixWrapper.State;

public class BBCiPlayerRadioMediaPlayer {

	public static final int UNKNOWN_DURATION = -1;
    protected static final String TAG = BBCiPlayerRadioMediaPlayer.class.getName();
	
    private MediaPlayerAsyncWrapper mMediaPlayer;
    /**
     * Events arrive on the thread whose Looper the wrapper's callback handler is bound to, which
     * is the thread that ran this class's constructor.
     */
    private MediaPlayerFixWrapper.EventListener mInternalListener = new EventListener() {
	   		@Override
	   		public void onStateChange(String playableId, State newState, State previousState) {
	   				Log.d(TAG, "STATECHANGE Fix/AsyncWrapperStateChange" + previousState + "->" + newState);
	   			BBCiPlayerRadioMediaPlayer.this.onStateChange(playableId, newState, previousState);
	   		}
	   		@Override
	   		public void onPositionUpdate(String playableId, int position, int duration) {
	   			BBCiPlayerRadioMediaPlayer.this.onPositionUpdate(playableId, position, duration);
	   		}
	   		@Override
	   		public void onPlaybackComplete(String playableId) {
	   			BBCiPlayerRadioMediaPlayer.this.onPlaybackComplete(playableId);
	   		}
	   		@Override
	   		public void onError(String playableId) {
	   			BBCiPlayerRadioMediaPlayer.this.onError(playableId);
	   		}
	   	};
 	/**
 	 * Iterated directly in each event method, so a listener must not add or remove listeners from
 	 * inside a callback, or the loop throws ConcurrentModificationException.
 	 */
 	private List<PlaybackEventListener> mListeners;
    /**
     * Null until the first state change arrives.
     */
    private PlaybackState mState;
    private PlayableItem mPlayableItem;
    private int mDuration;
	private int mCurrentPosition;
   
    public BBCiPlayerRadioMediaPlayer(Context context) {
       	mListeners = new ArrayList<PlaybackEventListener>();
   		mMediaPlayer = new MediaPlayerAsyncWrapper(context);
   		mMediaPlayer.setEventListener(mInternalListener);
   	}

    protected void onError(String playableId) {
    	for (PlaybackEventListener l : mListeners) {
    		l.onPlaybackError(playableId);
    	}
    }

	protected void onPlaybackComplete(String playableId) {
		for (PlaybackEventListener l : mListeners) {
			l.onPlaybackComplete(playableId);
		}
	}
	
	protected void onPositionUpdate(String playableId, int position, int duration) {
		// The position is cached before listeners run, so getCurrentPosition already matches
		// inside their callbacks.
		mCurrentPosition = position;
		for (PlaybackEventListener l : mListeners) {
			l.onPositionUpdate(playableId, position, duration);
		}
	}
	
	protected void onStateChange(String playableId, State newState, State previousState) {
    	mState = translateState(newState);
        for (PlaybackEventListener l : mListeners) {
        	// Both the new and the previous internal states are translated, so listeners never see
        	// the wrapper's own State values.
        	l.onPlayerStateUpdated(playableId, mState, translateState(previousState));
        }
	}
	
	/**
	 * Maps IDLE to IDLE, STARTED to PLAYING and STARTING to BUFFERING; any other state yields
	 * null, which then becomes mState.
	 */
	private PlaybackState translateState(State internalState) {
 		PlaybackState state = null;
		switch(internalState) {
		case IDLE:
			state = PlaybackState.IDLE;
			break;
		case STARTED:
			state = PlaybackState.PLAYING;
			break;
		case STARTING:
			state = PlaybackState.BUFFERING;
			break;
		}
		return state;
	}

    public void setPlayable(PlayableItem playable) {
        mPlayableItem = playable;
        // Duration resets to UNKNOWN_DURATION for each new playable.
        mDuration = UNKNOWN_DURATION;
        mMediaPlayer.setDataSource(mPlayableItem);
    }
    
    public void start() {
        mMediaPlayer.start();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public void seekTo(int milliseconds) {
        // Set at once, so getCurrentPosition returns the target before the seek completes and
        // before the next position update arrives.
        mCurrentPosition = milliseconds;
        mMediaPlayer.seekTo(milliseconds);
    }

    public PlayableItem getPlayable() {
        return mPlayableItem;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public PlaybackState getPlaybackState() {
        return mState;
    }

    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume);
    }

    public void addPlaybackEventListener(PlaybackEventListener listener) {
        mListeners.add(listener);
    }

    public void removePlaybackEventListener(PlaybackEventListener listener) {
        mListeners.remove(listener);
    }

    public int getAudioSessionId() {
    	return mMediaPlayer.getAudioSessionId();
    }

    public void release() {
        mMediaPlayer.release();
    }

}
