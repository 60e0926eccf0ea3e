/*
 * Runs a MediaPlayerFixWrapper on its own looper thread so that player commands do not block the
 * caller. Public commands are posted as messages to mControlHandler on that thread. Player events
 * are turned into messages for mCallbackHandler, which lives on the constructing thread, and are
 * handed from there to mEventListener. The constructor waits until the control thread has built
 * the player and the handler, so commands can be posted as soon as it returns. getState, isPlaying
 * and getDuration instead call the player directly from the caller's thread.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.quarator.android.iplayerradio.mediaplayer.MediaPlayerFixWrapper.State;

public class MediaPlayerAsyncWrapper {
    static final String TAG = MediaPlayerAsyncWrapper.class.getName();
	
    protected MediaPlayerFixWrapper mMediaPlayer = null;

    private Handler mCallbackHandler;
    private Handler mControlHandler;
    private MediaPlayerFixWrapper.EventListener mEventListener = null;
	private Context mContext;
	private Thread mControlThread;
	private int mAudioSessionId = 0;
 
	private AtomicBoolean mInitFlag = new AtomicBoolean(false);

   	/**
   	 * Event codes are read by mCallbackHandler and command codes by ControlHandler, so SET_DATA
   	 * sharing the value 1 with ON_STATE_CHANGE does not clash.
   	 */
   	private static final int ON_STATE_CHANGE = 1;
   	private static final int ON_PLAYBACK_COMPLETE = 2;
   	private static final int ON_SCRUB_UPDATE = 4;
	private static final int ON_ERROR = 5;
	private static final int START = 6;
	private static final int STOP = 7;
	private static final int SET_DATA = 1;
	private static final int SEEK_TO = 9;
	private static final int RELEASE = 10;
	private static final int SET_VOLUME = 11;
	private static final String AUDIO_SESSION_ID_BUNDLE_KEY = "ASID";
   
	private MediaPlayerFixWrapper.EventListener mInternalEventListener = new MediaPlayerFixWrapper.EventListener() {
   		@Override
   		public void onStateChange(String playableId, State newState, State previousState) {
   			// State ordinals travel in arg1 and arg2 and are turned back into State values in
   			// handleCallbackMessage; the playable id rides in obj.
   			Message msg = Message.obtain(mCallbackHandler, ON_STATE_CHANGE, newState.ordinal(), previousState.ordinal(), playableId);
   			if(newState == State.STARTED) {
   				// The audio session id is read on the control thread when playback starts and sent
   				// along in a Bundle, so getAudioSessionId needs no cross-thread call.
   				int sessionId = mMediaPlayer.getAudioSessionId();
   				Bundle data = new Bundle();
   				data.putInt(AUDIO_SESSION_ID_BUNDLE_KEY, sessionId);
   				msg.setData(data);
   			}
   			msg.sendToTarget();
   			Log.d(TAG, "STATECHANGE FixWrapperStateChange: " + previousState + "->" + newState);
   		}
		@Override
		public void onPlaybackComplete(String playableId) {
   			Message.obtain(mCallbackHandler, ON_PLAYBACK_COMPLETE, playableId).sendToTarget();
		}
		@Override
		public void onPositionUpdate(String playableId, int position,
				int duration) {
   			Message.obtain(mCallbackHandler, ON_SCRUB_UPDATE, position, duration, playableId).sendToTarget();
		}
		@Override
		public void onError(String playableId) {
			Message.obtain(mCallbackHandler, ON_ERROR, playableId).sendToTarget();
		}
   	};

	public MediaPlayerAsyncWrapper(Context context) {
		mContext = context.getApplicationContext();
		// A Handler made without a Looper binds to the current thread's Looper, so the
		// constructing thread must have one and receives every callback.
		mCallbackHandler = new Handler() {
	           @Override
	           public void handleMessage(Message msg) {
	   			handleCallbackMessage(msg);
	           }
	    };
		startControlThread(); 
	}
	
	private void startControlThread() {
		mControlThread = new Thread() {
			@Override
			public void run() {
				threadMain();
			}
		};
		mControlThread.setName("MPControlThread" + mControlThread.getId());
		mInitFlag.set(false);
		mControlThread.start();
		// Blocks until threadMain has set mControlHandler; without this wait, the first command
		// could be sent to a null handler.
		waitForInit();
	}

	private void waitForInit() {
		synchronized(mInitFlag) {
			// Checking the flag in a loop under the lock means a notify sent before wait starts is
			// not missed. An interrupt is printed and the wait continues.
			while(!mInitFlag.get()) {
				try {
					mInitFlag.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void threadMain() {
		// The Looper must exist before ControlHandler is created so the handler binds to this
		// thread; loop then runs until RELEASE quits it.
		Looper.prepare();
		mMediaPlayer = new MediaPlayerFixWrapper(mContext);
		mMediaPlayer.setEventListener(mInternalEventListener);
		mControlHandler = new ControlHandler(mMediaPlayer);
		notifyInitComplete();
		Looper.loop();
        Log.d(TAG, "Control Thread finishing");
	}

	private void notifyInitComplete() {
		mInitFlag.set(true);
		synchronized(mInitFlag) {
			mInitFlag.notifyAll();
		}
	}

 	public void setDataSource(PlayableItem playableItem) {
   		Message.obtain(mControlHandler, SET_DATA, playableItem).sendToTarget();
 	}
    
    public void handleCallbackMessage(Message msg) {
		final String nextDsUrl = (String)msg.obj;
		// mEventListener must be set before the first event arrives, since every case calls it;
		// obj holds the playable id for every event code.
		switch(msg.what) {
		case ON_STATE_CHANGE:
			State newState = State.values()[msg.arg1];
			State previousState = State.values()[msg.arg2];
			if(newState == State.STARTED) {
				// Cached so getAudioSessionId returns the id from the latest start; it stays 0
				// before any start.
				mAudioSessionId = msg.getData().getInt(AUDIO_SESSION_ID_BUNDLE_KEY);
			}
			mEventListener.onStateChange(nextDsUrl, newState, previousState);
			break;
		case ON_PLAYBACK_COMPLETE:
			mEventListener.onPlaybackComplete(nextDsUrl);
			break;
		case ON_SCRUB_UPDATE:
			mEventListener.onPositionUpdate(nextDsUrl, msg.arg1, msg.arg2);
			break;
		case ON_ERROR:
			mEventListener.onError(nextDsUrl);
		default:
			break;
		}
    }
    
	public void setEventListener(MediaPlayerFixWrapper.EventListener listener) {
		mEventListener  = listener;
	}

	public State getState() {
		return mMediaPlayer.getState();
	}

	public void start() {
		mControlHandler.sendEmptyMessage(START);
	}
	
	public void stop() {
		mControlHandler.sendEmptyMessage(STOP);
	}
	
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}
	
	public void seekTo(int milliseconds) {
		Message.obtain(mControlHandler, SEEK_TO, milliseconds, 0).sendToTarget();
	}
	
	public void setVolume(float volume) {
	    // Message arguments are ints, so the volume is scaled by 1024 here and divided back on the
	    // control thread. For example, 0.5 becomes 512 and returns as 0.5, while 0.3 becomes 307
	    // and returns as about 0.2998.
	    Message.obtain(mControlHandler, SET_VOLUME, (int)(1024*volume), 0).sendToTarget();
	}
	
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public void release() {
		Message.obtain(mControlHandler, RELEASE).sendToTarget();
	}
	
	public int getAudioSessionId() {
	    return mAudioSessionId;
	}

	/**
	 * Static, so it holds only the player and not the outer wrapper.
	 */
	private static class ControlHandler extends Handler {
		private MediaPlayerFixWrapper mMediaPlayer;

		public ControlHandler(MediaPlayerFixWrapper mediaPlayer) {
			mMediaPlayer = mediaPlayer;
		}
		
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case SET_DATA:
        		PlayableItem item = (PlayableItem)msg.obj;
        		mMediaPlayer.setDataSource(item);
        		break;
        	case START:
				mMediaPlayer.start();
				break;
        	case STOP:
				mMediaPlayer.stop();
        		break;
        	case SEEK_TO:
				mMediaPlayer.seekTo(msg.arg1);
				break;
        	case SET_VOLUME:
        	    mMediaPlayer.setVolume(msg.arg1 / 1024f);
        	    break;
        	case RELEASE:
				// Stops playback, drops the player and quits this thread's Looper, which ends
				// threadMain; commands sent after this are not handled.
				mMediaPlayer.stop();
				mMediaPlayer = null;
				Looper.myLooper().quit();
				break;
        	}
        }
	}
}
