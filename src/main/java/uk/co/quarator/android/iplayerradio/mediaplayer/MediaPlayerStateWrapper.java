/*
 * Wraps one android.media.MediaPlayer and mirrors its lifecycle in a State field, so callers can
 * check what is allowed before calling. Guarded operations throw StateMachineException instead of
 * reaching the player in a state that rejects them. Each transition, whether from a call here or
 * from a player callback routed through InternalEventListener, passes through onStateChange
 * (setStateForTests aside) and goes, with the current playable id, to one EventListener. prepare()
 * only reaches PREPARING, and PREPARED arrives later from the player's callback.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.EnumSet;

public class MediaPlayerStateWrapper {
	
	public interface EventListener {
		public void onStateChange(String playableId, State newState, State previousState);
    }
	
	public enum State {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACKCOMPLETED, ERROR, END
	};

	private static final String TAG = MediaPlayerStateWrapper.class.getCanonicalName();

	private MediaPlayer mMediaPlayer = null;
	private EventListener mEventListener = null;
	private State mState = State.IDLE;
    /**
     * True from seekTo until the player's seek-complete callback.
     */
    private boolean mSeeking;
	/**
	 * Set only after the player accepts a data source, and sent with every later state change.
	 */
	private String mPlayableId;
	private InternalEventListener mInternalEventListener = new InternalEventListener();

	public MediaPlayerStateWrapper() {
		this(new MediaPlayer());
	}

	/**
	 * All five player callbacks go to one inner listener; no event is sent here because the state
	 * simply starts IDLE.
	 */
	public MediaPlayerStateWrapper(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;

		mMediaPlayer.setOnErrorListener(mInternalEventListener);
		mMediaPlayer.setOnInfoListener(mInternalEventListener);
		mMediaPlayer.setOnPreparedListener(mInternalEventListener);
		mMediaPlayer.setOnCompletionListener(mInternalEventListener);
		mMediaPlayer.setOnSeekCompleteListener(mInternalEventListener);

		mState = State.IDLE;
	}

	public void setEventListener(EventListener eventListener) {
		mEventListener = eventListener;
	}

	/**
	 * Allowed only in IDLE. If the player throws, the exception propagates and the state and id
	 * stay as they were.
	 */
	public void setDataSource(String path, String id) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException, StateMachineException {
        if (mState != State.IDLE) {
        	throw new StateMachineException("setDataSource", mState);
        } 

        Log.d(TAG, "setDataSource");
        mMediaPlayer.setDataSource(path);

        mPlayableId = id;
        onStateChange(State.INITIALIZED);
    }
	
	/**
	 * Same contract as the path overload, for a whole file descriptor.
	 */
	public void setDataSource(FileDescriptor fd, String id) throws IllegalArgumentException, IllegalStateException, IOException {
		if (mState != State.IDLE) {
        	throw new StateMachineException("setDataSource", mState);
        } 

		Log.d(TAG, "setDataSource");
        mMediaPlayer.setDataSource(fd); 

        mPlayableId = id;
        onStateChange(State.INITIALIZED);
	}
	
	/**
	 * Same contract again, for a section of a descriptor given by the two offsets.
	 */
	public void setDataSource(FileDescriptor fileDescriptor, long start, long end, String id) throws IllegalArgumentException, RuntimeException, IOException {
        if (mState != State.IDLE) {
        	throw new StateMachineException("setDataSource", mState);
        } 
		
        Log.d(TAG, "setDataSource");
        mMediaPlayer.setDataSource(fileDescriptor, start, end); 

        mPlayableId = id;
        onStateChange(State.INITIALIZED);
		
	}

	public void prepare() throws IllegalStateException {
		// The state becomes PREPARING before prepareAsync is called, so it is already changed if
		// the player throws.
		onStateChange(State.PREPARING);
		Log.d(TAG, "prepareAsync");
		mMediaPlayer.prepareAsync();
	}

	/**
	 * No state check here; the state becomes STARTED only after the player's start() returns.
	 */
	public void start() throws IllegalStateException {
		
		Log.d(TAG, "start");
		
		mMediaPlayer.start();
		onStateChange(State.STARTED);
	}

	public void stop() throws IllegalStateException, StateMachineException {
		if (internalStateIsOneOf(State.IDLE, State.INITIALIZED, State.ERROR)) {
			throw new StateMachineException("stop", mState);
		}
		
		Log.d(TAG, "stop");
		
		mMediaPlayer.stop();
		onStateChange(State.STOPPED);
	}

	public boolean isPlaying() {
		
		Log.d(TAG, "isPlaying");
		
		return mMediaPlayer.isPlaying();
	}

	/**
	 * Rejects exactly the states seekTo rejects, so true means seekTo will not throw
	 * StateMachineException.
	 */
	public boolean canSeek() {
		return !internalStateIsOneOf(State.IDLE, State.INITIALIZED, State.STOPPED, State.ERROR);
	}
	
	public void seekTo(int msec) throws IllegalStateException, StateMachineException {

		if (internalStateIsOneOf(State.IDLE, State.INITIALIZED, State.STOPPED, State.ERROR)) {
			throw new StateMachineException("seekTo", mState);
		} 
		
		Log.d(TAG, "seekTo");
		
		mMediaPlayer.seekTo(msec);
		// Set after the call, so a player exception leaves it unchanged; onMediaPlayerSeekComplete
		// clears it.
		mSeeking = true;
	}
	
	public int getCurrentPosition() {
		
		// Returns 0 in ERROR or IDLE without asking the player.
		if (internalStateIsOneOf(State.ERROR, State.IDLE)) {
			return 0;
		} else {
			return mMediaPlayer.getCurrentPosition();
		}		
	}
	
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}
		
	public void release() {
        mMediaPlayer.release();
        onStateChange(State.END);
    }
	
	public void reset() {
        mMediaPlayer.reset();
        onStateChange(State.IDLE);
    }
	
    public void setAudioStreamType(int streamtype) {
    	mMediaPlayer.setAudioStreamType(streamtype);
    }
    
    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }
    
    public void setWakeMode(Context context, int wakemode) {
    	mMediaPlayer.setWakeMode(context,wakemode);
    }
	
	//
	// Internal state ...
	//
	
	State getInternalPlayerState() {
		return mState;
	}
	
	public void setStateForTests(State state){
		mState = state;
	}
	
	/**
	 * The listener is called with no null check, so one must be set before the first transition
	 * from setDataSource, prepare or reset.
	 */
	private void onStateChange(State newState) {
		State previousState = mState;
		mState = newState;
		Log.d(TAG, "STATE MediaPlayerStateWrapper " + mState);
		mEventListener.onStateChange(mPlayableId, mState, previousState);
	}
	
	private void onMediaPlayerPrepared(){
		onStateChange(State.PREPARED);
	}
	
	private void onMediaPlayerCompleted(){
		onStateChange(State.PLAYBACKCOMPLETED);
	}
	
	/**
	 * EnumSet.of(first, rest...) needs a first element; states[0] also appears in the varargs,
	 * which the set absorbs. An empty list returns false.
	 */
	private boolean internalStateIsOneOf(State... states) {
		
		if (states.length == 0){
			return false;
		}

		return EnumSet.of(states[0], states).contains(mState);
	}
	
	//
	// Interal Media Player Event Handlering.
	//
	
	protected void onMediaPlayerSeekComplete(){
		Log.d(TAG, "Seek complete");
		mSeeking = false;
	}

	public boolean isSeeking(){
		return mSeeking;
	}
	
	/**
	 * Only logs; returning false tells the player the info was not handled.
	 */
	protected boolean onInfo(int what, int extra) {
		String info = null;
		switch(what)
		{
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				info = "bad interleaving";
				break;
			
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				info = "not seekable";
				break;
			
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				info = "buffering start";
				break;
			
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				info = "buffering end";
				break;
			
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				info = "unknown";
				break;
		
			default:
				info = "something else happened";
		}
		
		Log.i(TAG, "info: " + info);
		return false;
	}
	
	/**
	 * Logs both codes, moves to ERROR and returns true; by Android's contract a true return keeps
	 * the player from also calling the completion listener.
	 */
	private boolean onError(int what, int extra) {
		
		Log.e(TAG, "Error during media playback: " + "what=" + what + ", extra=" + extra);
		
		switch (what) {
	    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	    	Log.e(TAG, "server died");
	        break;
	    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	    	Log.e(TAG, "unknown");
	        break;
		}

		switch (extra) {
	    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	        Log.e(TAG, "not valid for progressive playback");
	        break;
		}

		onStateChange(State.ERROR);
		
		return true;
	}


	public State getState(){
		return mState;
	}
	
	
    /**
     * States in which the outer wrapper calls stop(); narrower than stop() itself, which rejects
     * only IDLE, INITIALIZED and ERROR.
     */
    public boolean canStop() {
        return internalStateIsOneOf(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACKCOMPLETED);
    }
	
	 private class InternalEventListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
	           MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            return MediaPlayerStateWrapper.this.onError(what, extra);
	        }

	        @Override
	        public boolean onInfo(MediaPlayer mp, int what, int extra) {
	            return MediaPlayerStateWrapper.this.onInfo(what, extra);
	        }

	        @Override
	        public void onPrepared(MediaPlayer mp) {
	            MediaPlayerStateWrapper.this.onMediaPlayerPrepared();
	        }

	        @Override
	        public void onCompletion(MediaPlayer mp) {
	            MediaPlayerStateWrapper.this.onMediaPlayerCompleted();
	        }

	        @Override
	        public void onSeekComplete(MediaPlayer mp) {
	            MediaPlayerStateWrapper.this.onMediaPlayerSeekComplete();
	        }
	    };

		public int getAudioSessionId() {
			// Stays 0 when no player is held.
			int audioSessionId = 0;
			
			if (mMediaPlayer != null) {
				audioSessionId = mMediaPlayer.getAudioSessionId();
			}
			
			return audioSessionId;
		}
}
