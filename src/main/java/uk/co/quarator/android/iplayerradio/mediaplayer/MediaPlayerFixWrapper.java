/*
 * Drives one playback session on top of MediaPlayerStateWrapper and reports a simpler
 * IDLE/STARTING/STARTED state, positions, completion and errors to one EventListener. start() sets
 * the data source and prepares asynchronously. The PREPARED event starts the player and a
 * PositionUpdateSanitiser, and the STARTED event launches a PlayBackSuccessRunnable. Its success
 * callback reads the duration and either seeks, muted, to the desired position or goes straight to
 * STARTED. While STARTED, a Handler poller watches for a frozen position and turns a long stall
 * into completion or an error.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerFixWrapper {
    protected static final String TAG = MediaPlayerFixWrapper.class.getCanonicalName();

    public enum State {
        IDLE, STARTING, STARTED
    };

    public interface EventListener {
        public void onStateChange(String playableId, State newState, State previousState);
        public void onPlaybackComplete(String playableId);
        public void onPositionUpdate(String playableId, int position, int duration);
        public void onError(String playableId);
    }

    /**
     * How long (ms, uptime clock) the position must stay unchanged while STARTED before a stall is
     * declared; at the 500 ms poll interval that is about 20 unchanged polls.
     */
    private static final int INTERNAL_BUFFERING_STALL_TIMEOUT = 10000;
    /**
     * Tolerance for "near the end": completion and stall checks treat a position within this many
     * ms of the duration as finished.
     */
    private static final int HLS_SEGMENT_LENGTH_MILLIS = 10000;
    private static final int BUFFERING_POLL_INTERVAL = 500;
    /**
     * Seeks are clamped to this many ms before the end; for example, a duration of 60000 caps any
     * seek at 45000.
     */
    private static final int SEEK_END_BUFFER = 15000;
    
    /**
     * True for non-live items; only then can a completion or stall near the end count as a normal
     * finish, and only then does the position listener move mDesiredPosition.
     */
    private boolean mFixedLength;
    private String mPlaybleId;
    /**
     * Set once the success runnable reports playback and cleared on each STARTING/STARTED event;
     * seekTo only seeks the player while it is true, otherwise the target waits in
     * mDesiredPosition.
     */
    private boolean mInternalMediaPlayerIsPlaying;
    /**
     * Position in ms to seek to once playback is confirmed; 0 means play from the beginning.
     */
    private int mDesiredPosition;
    /**
     * Last sanitised position; getPlaybackCompleted uses it to decide whether a completion event
     * is a real finish.
     */
    private int mTrackedMediaPosition;
    /**
     * Position seen on the previous buffering poll; -1 makes the next poll treat the position as
     * new.
     */
    private int mLastRecordedPosition;
    private String mDataSource;
    /**
     * Uptime in ms when the position last changed; the stall timeout is measured from it.
     */
    private long mLastNewPositionTime;

    private PlayBackSuccessRunnable mPlaybackSuccessRunnable;
    private PositionUpdateSanitiser mPositionSanitizer;
    private Context mContext;
    private MediaPlayerStateWrapper mMediaPlayer = null;
    private State mState = State.IDLE;

    private EventListener mEventListener = null;
    /**
     * -1 until onPlaybackSuccess reads it from the player; setDataSource puts it back to -1.
     */
    private int mDuration = -1;

    private Handler mHandler;

    private float mVolume = 1f;

    public MediaPlayerFixWrapper(Context context) {
        mMediaPlayer = null;

        mInternalMediaPlayerIsPlaying = false;

        mDesiredPosition = 0;
        mTrackedMediaPosition = 0;
        mLastRecordedPosition = -1;
        
        mLastNewPositionTime = -1;

        mContext = context;
        createMediaPlayer();

        // new Handler() binds to the constructing thread's Looper, so the volume and buffering
        // runnables run on that thread.
        mHandler = new Handler();
    }

    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayerStateWrapper();
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setEventListener(mInternalEventListener);
        mState = State.IDLE;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Only records the item, and nothing plays until start(). Live items are not fixed-length, so
     * a completion event on them is always reported through onError.
     */
    public void setDataSource(PlayableItem playable) {
        mDesiredPosition = 0;
        mFixedLength = !playable.isLive();
        mDataSource = playable.getUrl().toExternalForm();
        mPlaybleId = playable.getId();
        mDuration = -1;
        stopPositionSanitiserIfNotNull();
    }

    public void start() {
        Log.d(TAG, "STATECHANGE start()");

        // The inner setDataSource throws unless the player is IDLE, so resetting first lets
        // start() be called again during playback.
        resetIfNotIdle();
        setState(State.STARTING, mPlaybleId);

        stopBufferingChecker();

        try {
            Uri uri = Uri.parse(mDataSource);
            if (uri.getScheme().equals("file")) {
                // Local files are handed to the player by file descriptor
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(uri.getPath());
                    // Android allows the descriptor to be closed once setDataSource returns, which
                    // the finally block does.
                    mMediaPlayer.setDataSource(fis.getFD(), mPlaybleId);
                } finally {
                    if (fis != null)
                        fis.close();
                }
            } else {
                mMediaPlayer.setDataSource(mDataSource, mPlaybleId);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onPlaybackRunnableError();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            onPlaybackRunnableError();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            onPlaybackRunnableError();
            return;
        }

        // Asynchronous: the PREPARED event later reaches onMediaPlayerStateChange, which calls
        // onPrepared.
        mMediaPlayer.prepare();
    }

    /**
     * Starts position tracking and the player. The seek itself waits for onPlaybackSuccess,
     * because playback must first be confirmed by the success runnable.
     */
    private void onPrepared() {
        initPositionSanitiser();
        mPositionSanitizer.start();
        if (shouldSeekOnStart()) {
            // Muted until the seek to the desired position has completed
            mPositionSanitizer.onSeek(mDesiredPosition);
            mMediaPlayer.setVolume(0);
        }

        mMediaPlayer.start();
    }

    private boolean shouldSeekOnStart() {
        return mDesiredPosition > 0;
    }

    private void initPositionSanitiser() {
        // Reused if present; stopPositionSanitiserIfNotNull nulls it, so the next call builds a
        // fresh one.
        if (mPositionSanitizer == null) {
            mPositionSanitizer = new PositionUpdateSanitiser(mMediaPlayer);
            mPositionSanitizer.setEventListener(mPositionListener);
        }
    }

    private void resetIfNotIdle() {
        if (this.mMediaPlayer.getState() != MediaPlayerStateWrapper.State.IDLE) {
            this.mMediaPlayer.reset();
        }
    }
    /**
     * Reports IDLE before touching the player. The player's stop() runs only when canStop allows
     * it, then reset leaves it IDLE for the next start().
     */
    public void stop() throws IllegalStateException, StateMachineException {
        setState(State.IDLE, mPlaybleId);
        if (canStop()) {
            mMediaPlayer.stop();
        }
        resetIfNotIdle();
        stopPlaybackSuccessRunnable();
        stopBufferingChecker();
    }

    private boolean canStop() {
        return mMediaPlayer.canStop();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * Clamps, mutes and gives the target to the sanitiser. The player only seeks now if playback
     * has been confirmed; otherwise onPlaybackSuccess applies mDesiredPosition later. Example:
     * duration 60000 and msec 58000 become 45000.
     */
    public void seekTo(int msec) {
        if (mMediaPlayer.canSeek()) {
            if (mDuration > SEEK_END_BUFFER) {
                int seekEndPosition = mDuration - SEEK_END_BUFFER;
                if (msec > seekEndPosition) {
                    msec = seekEndPosition;
                    mDesiredPosition = msec;
                }
            }

            mMediaPlayer.setVolume(0);
            initPositionSanitiser();
            mPositionSanitizer.onSeek(msec);
            mPositionSanitizer.start();

            if (mInternalMediaPlayerIsPlaying) {
                Log.d(TAG, "SEEK: seekTo() seeking to " + msec);
                mMediaPlayer.seekTo(msec);
                // Stays STARTING until the sanitiser reports the seek complete, which restores
                // STARTED and the volume.
                setState(State.STARTING, mPlaybleId);
            }
        }

        // For the sake of gui
        mDesiredPosition = msec;
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mDuration;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        mMediaPlayer.setVolume(volume);
    }

    //
    // Internal routines for handling events
    //

    public State getState() {
        return mState;
    }

    /**
     * Maps inner player states onto the three outer states. newPlayerState starts as the current
     * state, so PREPARED and unlisted states leave it unchanged. The inner STARTED only means
     * outer STARTING; outer STARTED comes from onPlaybackSuccess or a completed seek.
     */
    private void onMediaPlayerStateChange(MediaPlayerStateWrapper.State newState, MediaPlayerStateWrapper.State previousState, String playableId){
    	
    	State previousPlayerState = mState;
    	State newPlayerState = mState;
    	
    	switch(newState){
    		case STARTED:
    			newPlayerState = State.STARTING;
    			startPlaybackSuccessRunnable();
    		break;
    		case PLAYBACKCOMPLETED:
    			newPlayerState = State.IDLE;
    			// Example: tracked 52000 and duration 60000 give 62000 >= 60000, so the item
    			// finished; tracked 40000 is reported as an error.
    			if(getPlaybackCompleted()){
    				mEventListener.onPlaybackComplete(playableId);
    			}else{
    				informErrorListener(playableId);
    			}
    		break;
    		case ERROR:
    			newPlayerState = State.IDLE;
    			stopPlaybackSuccessRunnable();
    			informErrorListener(playableId);
    		break;
    		case PREPARED:
    			onPrepared();
    		break;
    		case END:
    			newPlayerState = State.IDLE;
    		break;
    		case IDLE:
    			newPlayerState = State.IDLE;
    		break;
    		case STOPPED:
    			newPlayerState = State.IDLE;
    		break;
    	}
    	// Leaving playback stops position tracking. Staying in STARTING or STARTED clears the
    	// playing flag, so seekTo defers until the next success callback.
    	if(newPlayerState != State.STARTED && newPlayerState != State.STARTING){
    		stopPositionSanitiserIfNotNull();
    	}else{
    		mInternalMediaPlayerIsPlaying = false;
    	}
    	
    	if(newPlayerState != previousPlayerState)
    		setState(newPlayerState, playableId);
    }
    
    /**
     * Reached through the sanitiser once a seek lands: it sets STARTED, unmutes after one second
     * and restarts stall detection.
     */
    private void onMediaPlayerSeekComplete(){
    	setState(State.STARTED, mPlaybleId);
    	  mHandler.postDelayed(mResetVolumeRunnable, 1000);
          startBufferingChecker();
    }
    
    private void informErrorListener(String playableId) {
        mEventListener.onError(playableId);
    }

    private void startPlaybackSuccessRunnable(){
    	// Replaces any running runnable, so each player start has a single pending success check.
    	stopPlaybackSuccessRunnable();
    	mPlaybackSuccessRunnable = new PlayBackSuccessRunnable(mContext, this, mPlaybackSuccessListener);
        mPlaybackSuccessRunnable.start();
    }

    private boolean getPlaybackCompleted() {
    	Log.d(TAG, "on completion event fired");
    	Log.d(TAG, "trackedMediaPosition: " + mTrackedMediaPosition + " / " + mDuration);
        return isFixedLength() && mTrackedMediaPosition + HLS_SEGMENT_LENGTH_MILLIS >= mDuration;
    }

    private boolean isFixedLength() {
    	return mFixedLength;
    }

    public boolean isStarted() {
        return mState == State.STARTED;
    }

    //
    // Playback Handlers
    //

    protected void onPlaybackRunnableError() {
        resetIfNotIdle();

        setState(State.IDLE, mPlaybleId);

        stopBufferingChecker();
        informErrorListener(mPlaybleId);
    }

    /**
     * Notifies only on an actual change, and calls the listener with no null check, so
     * setEventListener must come before start() or stop().
     */
    private void setState(State state, String id) {
        State previousState = mState;
        mState = state;
        if (previousState != state) {
            mEventListener.onStateChange(id, mState, previousState);
        }
    }

    /**
     * Acts only if the inner player still reports STARTED, and reads the duration here. A desired
     * position is clamped as in seekTo unless the duration is -1, then sought with volume still
     * muted. Otherwise the volume is restored and the state goes straight to STARTED.
     */
    protected void onPlaybackSuccess() {
        mInternalMediaPlayerIsPlaying = true;
        
        if (mMediaPlayer.getState() == MediaPlayerStateWrapper.State.STARTED) {

            mDuration = mMediaPlayer.getDuration();
            if(mDuration <= 0){
            	Log.e(TAG, "Error getting duration in onPlaybackSuccess");
            }
            if (shouldSeekOnStart()) {
                int positionToSeekTo = mDesiredPosition;
                if (mDuration != -1 && positionToSeekTo > (mDuration - SEEK_END_BUFFER)) {
                    positionToSeekTo = mDuration - SEEK_END_BUFFER;
                }
                mPositionSanitizer.onSeek(positionToSeekTo);
                Log.d(TAG, "SEEK: onPlaybackSuccess() seeking to " + positionToSeekTo);
                mMediaPlayer.seekTo(positionToSeekTo);

            } else {
                mMediaPlayer.setVolume(mVolume);
                setState(State.STARTED, mPlaybleId);
                startBufferingChecker();
            }
        }
    }

    private void stopPlaybackSuccessRunnable() {
        if (mPlaybackSuccessRunnable != null) {
            mPlaybackSuccessRunnable.stop();
            mPlaybackSuccessRunnable = null;
        }
    }

    private void startBufferingChecker() {
        mHandler.removeCallbacks(mBufferingPoller);

        // Makes the first poll count the position as new, so mLastNewPositionTime is stamped
        // afresh.
        mLastRecordedPosition = -1;

        mHandler.postDelayed(mBufferingPoller, BUFFERING_POLL_INTERVAL);
    }

    private void stopBufferingChecker() {
        mHandler.removeCallbacks(mBufferingPoller);
    }

    /**
     * Runs only while STARTED with a position above 0. Example: the position is stuck at 30000
     * since uptime 100000; at uptime 110600 the elapsed 10600 exceeds 10000 and a stall is raised.
     */
    private void checkForInternalBuffering() {
        int pos = mMediaPlayer.getCurrentPosition();

        if (mState == State.STARTED && pos > 0) {
            if (pos == mLastRecordedPosition) {
                if(SystemClock.uptimeMillis() - mLastNewPositionTime > INTERNAL_BUFFERING_STALL_TIMEOUT){
                	onInternalMediaPlayerStalled();
                }
            }else{
            	mLastNewPositionTime = SystemClock.uptimeMillis();

            }

            mLastRecordedPosition = pos;
            Log.d(TAG, "mLastRecordedPosition " + mLastRecordedPosition);
        }
    }

    /**
     * Near the end of a fixed-length item a stall counts as normal completion. Otherwise mState is
     * set directly, so no onStateChange is sent and only onError reaches the listener.
     */
    private void onInternalMediaPlayerStalled(){
    	Log.w(TAG, "Internal Media Player stall detected");
        if (isFixedLength() && isPlaybackNearEnd()) {
            setState(State.IDLE, mPlaybleId);
            mEventListener.onPlaybackComplete(mPlaybleId);

            stopPositionSanitiserIfNotNull();
        } else {
            mState = State.IDLE;

            stopPlaybackSuccessRunnable();
            stopPositionSanitiserIfNotNull();

            informErrorListener(mPlaybleId);
        }
    }

    /**
     * Reads the duration from the player rather than mDuration; with duration 60000 it returns
     * true from position 50000.
     */
    public boolean isPlaybackNearEnd(){
    	int pos = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();

        if (pos >= (duration - HLS_SEGMENT_LENGTH_MILLIS)) {
        	return true;
        }else{
        	return false;
        }
    }
    private void stopPositionSanitiserIfNotNull() {
        if (mPositionSanitizer != null) {
            mPositionSanitizer.stop();
            mPositionSanitizer = null;
        }
    }

    /**
     * Only zeroes the cached duration; the player and mState are left as they are.
     */
    public void reset() {
    	mDuration = 0;
    }

    //
    // Handle events from the Media Player State Machine
    //

    private MediaPlayerStateWrapper.EventListener mInternalEventListener = new MediaPlayerStateWrapper.EventListener() {

        @Override
        public void onStateChange(String playbaleId, MediaPlayerStateWrapper.State newState, MediaPlayerStateWrapper.State previousState) {
        	onMediaPlayerStateChange(newState, previousState, playbaleId);
        }
    };

    //
    // Handle events from the Playback Success Runnable
    //

    private PlayBackSuccessRunnable.PlaybackSuccessListener mPlaybackSuccessListener = new PlayBackSuccessRunnable.PlaybackSuccessListener() {
        @Override
        public void onPlaybackSuccess() {
            MediaPlayerFixWrapper.this.onPlaybackSuccess();
        }

        @Override
        public void onPlaybackError() {
            MediaPlayerFixWrapper.this.onPlaybackRunnableError();
        }
    };

    //
    // Handle events from the Position Listener
    //

    private PositionUpdateSanitiser.EventListener mPositionListener = new PositionUpdateSanitiser.EventListener() {
        @Override
        public void onSeekComplete() {
            MediaPlayerFixWrapper.this.onMediaPlayerSeekComplete();
        }

        @Override
        public void onPositionUpdate(int position) {

            // Stop loosing track of the desired position
            if (mFixedLength && mState == State.STARTED) {
                // Keeps the resume point current, so a start() without a new setDataSource
                // continues from here.
                mDesiredPosition = position;
            }

            if (mEventListener != null) {
                mEventListener.onPositionUpdate(mPlaybleId, position, mDuration);
            }

            // Update the local value for the current position
            mTrackedMediaPosition = position;
        }
    };

    private Runnable mResetVolumeRunnable = new Runnable() {
        @Override
        public void run() {
        	// Restores the volume last given to setVolume after a seek's mute.
        	mMediaPlayer.setVolume(mVolume);
        }

    };

    private Runnable mBufferingPoller = new Runnable() {

        @Override
        public void run() {
            checkForInternalBuffering();
            // Reschedules only while STARTED, so a move to IDLE or STARTING ends polling without
            // removeCallbacks.
            if (mState == State.STARTED) {
                mHandler.postDelayed(this, BUFFERING_POLL_INTERVAL);
            }
        }
    };

    public int getAudioSessionId() {
    	return this.mMediaPlayer.getAudioSessionId();
    }
}
