/*
 * Wraps a BBCiPlayerRadioMediaPlayer so that each start fetches a fresh playback URL from the
 * current Playable, retries failed playback for a bounded period, and reacts to audio focus
 * changes. Events from the inner player arrive through an internal listener and are checked
 * against the current source's id. They are then collapsed into one wrapper state, and only real
 * changes reach the external listener. A Handler schedules delayed restarts, and each URL
 * request's receiver is cancelled when a newer request or a stop supersedes it. setEventListener
 * and setDataSource must be called before start or any player event, since both fields are used
 * without null checks.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradio.mediaplayer.BBCiPlayerRadioMediaPlayer;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlayableItem;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackEventListener;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * This is a wrapper for the media player
 * You set a DataSource for the media player, which will request playback URL and subsequently set it on the media player. The URLs for playback are requested again each time playback is started
 * also contains retry and audio focus logic
 */
public class RetryAndFocusMediaPlayerWrapper {

    /**
     * Records why audio focus was lost, so onAudioFocusGained knows whether to restore volume or
     * restart, and so a transient loss can hide the resulting IDLE.
     */
    public enum AudioFocusLossReason {
        NONE, LOST_TRANSIENT, LOST_DUCKED
    };

	private final static String TAG = RetryAndFocusMediaPlayerWrapper.class.getName();
	private BBCiPlayerRadioMediaPlayer mMediaPlayer;
	private Playable mDataSource;
	private UrlReceiverForPlay mUrlReceiverForPlay;
	private PlaybackEventListener mEventListener = null;
	private PlaybackState mState = PlaybackState.IDLE;
	/**
	 * Length of the retry window in milliseconds, counted from the first error; with the 2000 ms
	 * interval below, about 20 delayed restarts fit before the error is passed up.
	 */
	private static final long RETRY_DURATION = 40000;
	/**
	 * Uptime deadline, set once when a retry period begins and compared with
	 * SystemClock.uptimeMillis in shouldRetry.
	 */
	private long mRetryEndTime;
	private boolean mRetrying;
	/**
	 * Position a restart resumes from; updated by position reports while PLAYING and by seekTo,
	 * and reset to 0 when the programme changes.
	 */
	private int mDesiredStartPosition = 0;
	private static final int MEDIAPLAYER_ERROR_RETRY_INTERVAL_MILLIS = 2000;

    private AudioFocusLossReason mAudioFocusState = AudioFocusLossReason.NONE;


    private PlaybackEventListener mInternalEventListener = new PlaybackEventListener() {
        @Override
        public void onPlayerStateUpdated(String id, PlaybackState state, PlaybackState previousState) {
            onMediaPlayerStateChange(id, state, previousState);
        }

        @Override
        public void onPlaybackError(String id) {
            RetryAndFocusMediaPlayerWrapper.this.onError(id);
        }

        @Override
        public void onPlaybackComplete(String id) {
            RetryAndFocusMediaPlayerWrapper.this.onPlaybackComplete(id);
        }

        @Override
        public void onPositionUpdate(String id, int currentPosition, int duration) {
            RetryAndFocusMediaPlayerWrapper.this.onPositionUpdate(id, currentPosition, duration);
        }
    };

    /**
     * Only positions reported while PLAYING are kept, so reports taken during buffering don't move
     * the point a retry resumes from.
     */
    protected void onPositionUpdate(String id, int currentPosition, int duration) {
		mEventListener.onPositionUpdate(id, currentPosition, duration);
		if (mState == PlaybackState.PLAYING) {
			mDesiredStartPosition = currentPosition;
		}
	}

    /**
     * Posted by retry after a delay; rerunning start requests a new URL rather than reusing the
     * one that failed.
     */
    private Runnable mRetryStartRunnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    /**
     * One instance per start call; once cancelled, a late callback from a superseded getUrlAsync
     * request does nothing.
     */
    private class UrlReceiverForPlay implements Playable.UrlReceiver {

        private boolean mCancelled = false;
        private String mPlayableId;

        public UrlReceiverForPlay(String id) {
            this.mPlayableId = id;
        }

        @Override
        public void onUrlReceived(String url) {
            if (!mCancelled) {
                onUrlReceivedForPlay(mPlayableId, url);
            }
        }

        @Override
        public void onUrlReceivedFailed() {
            if (!mCancelled) {
                RetryAndFocusMediaPlayerWrapper.this.onGetDataSourceUrlFailed(mPlayableId);
            }
        }

        void cancel() {
            mCancelled = true;
        }
    }

    /**
     * Built with no looper argument, so it binds to the constructing thread's looper and delayed
     * restarts run on that thread.
     */
    private Handler mHandler = new Handler();

    public RetryAndFocusMediaPlayerWrapper(Context context) {
        mMediaPlayer = new BBCiPlayerRadioMediaPlayer(context);
        mMediaPlayer.addPlaybackEventListener(mInternalEventListener);
    }

    /**
     * Stops the player first so the old source doesn't keep playing; if the new source has the
     * same id, the resume position and state are kept, so re-setting the same programme resumes
     * where it left off.
     */
    public void setDataSource(Playable dataSource) {
		mMediaPlayer.stop();
		if (mDataSource != null) {
		    if ( ! mDataSource.getUniqueIdentifier().equals(dataSource.getUniqueIdentifier())) {
		        mDesiredStartPosition = 0;
                //we have changed programme, so transition to IDLE state
		        onStateChange(mDataSource.getUniqueIdentifier(), PlaybackState.IDLE);
            }
        }
		mDataSource = dataSource;

	}

	private void onMediaPlayerStateChange(String playbackId, PlaybackState state, PlaybackState previousState) {
	    // Events tagged with another id are forwarded unchanged and never alter mState.
	    if ((mDataSource != null) && (!playbackId.equals(mDataSource.getUniqueIdentifier()))) {
	        //this is a state change from a track other than the current one,
            // so just pass it through
            mEventListener.onPlayerStateUpdated(playbackId, state, previousState);
        } else {
            //now handle state change of related track
            switch (state) {
                case BUFFERING:
                    onStateChange(playbackId, PlaybackState.BUFFERING);
                    break;
                // During a retry, IDLE comes from retry's own mMediaPlayer.stop; after a transient
                // focus loss, onAudioFocusGained is expected to restart. Hiding both keeps
                // listeners from seeing a stop in either case.
                case IDLE:
                    // only propagate the state transition if we are not currently retrying
                    // and have not transiently lost audio focus
                    if (!mRetrying) {
                        if (mAudioFocusState != AudioFocusLossReason.LOST_TRANSIENT) {
                            onStateChange(playbackId, PlaybackState.IDLE);
                        }
                    }
                    break;
                case PLAYING:
                    // Reaching PLAYING ends the retry period, so the next error opens a fresh 40 s
                    // window.
                    mRetrying = false;
                    onStateChange(playbackId, PlaybackState.PLAYING);
                    break;
            }
        }
	}

	/**
	 * Repeated reports of the same state are dropped here, so the external listener sees each
	 * transition once.
	 */
	private void onStateChange(String playableId, PlaybackState state) {
	    if (state != mState) {
            PlaybackState previousState = mState;
            mState = state;
            Log.d(TAG, "STATE MediaPlayerRetryWrapper " + mState.name());
            mEventListener.onPlayerStateUpdated(playableId, mState, previousState);
        }
	}

	/**
	 * Errors are absorbed while shouldRetry allows it. Only after the window expires, or when the
	 * wrapper wasn't playing or buffering, does the listener get IDLE followed by onPlaybackError.
	 */
	private void onError(String playableId) {
		if (shouldRetry()) {
			retry(MEDIAPLAYER_ERROR_RETRY_INTERVAL_MILLIS);
			return;
		} else {
			mRetrying = false;
			//clear audio focus state
            mAudioFocusState = AudioFocusLossReason.NONE;
            onStateChange(playableId, PlaybackState.IDLE);
			// pass error up only after retries
			mEventListener.onPlaybackError(playableId);
		}
	}

	/**
	 * stop moves the state to IDLE and cancels any pending URL request or restart.
	 */
	private void onPlaybackComplete(String playableId) {
		// call on complete on event listener
		// call stop on this wrapper to set state to IDLE
		mEventListener.onPlaybackComplete(playableId);
		stop();
	}

	private void onGetDataSourceUrlFailed(String playableId) {
		// call error
		onError(playableId);
	}

	/**
	 * Only the first retry of a period sets the deadline, so later retries don't extend it.
	 * Example: a first error at uptime 100000 sets 140000; an error at 139000 still retries, one
	 * at 141000 doesn't.
	 */
	private void retry(long delayMillis) {
		onStateChange(mDataSource.getUniqueIdentifier(), PlaybackState.BUFFERING);
		if (!mRetrying) {
			mRetrying = true;
			mRetryEndTime = SystemClock.uptimeMillis() + RETRY_DURATION;
		}
		mMediaPlayer.stop();

		// remove pending retries
        mHandler.removeCallbacks(mRetryStartRunnable);
		// Removing first keeps at most one restart pending, so a burst of errors doesn't queue
		// several starts.
		mHandler.postDelayed(mRetryStartRunnable, delayMillis);


	}

	
	// make sure we only retry until retry duration
	private boolean shouldRetry() {
		boolean shouldRetry = false;
		// An error while IDLE, for example after stop, never triggers a retry.
		if (mState == PlaybackState.PLAYING || mState == PlaybackState.BUFFERING) {
			if (mRetrying) {
				if (SystemClock.uptimeMillis() < mRetryEndTime) {
					shouldRetry = true;
				} else {
					shouldRetry = false;
				}
			} else {
				// start retry period
				shouldRetry = true;
			}
		}
		return shouldRetry;
	}

	/**
	 * Sets BUFFERING before the URL arrives; the player itself starts in onUrlReceivedForPlay.
	 * Resetting focus state and volume undoes any ducking.
	 */
	public void start() {
		onStateChange(mDataSource.getUniqueIdentifier(), PlaybackState.BUFFERING);

		if (mUrlReceiverForPlay != null) {
			// cancel any existing request for URL
			mUrlReceiverForPlay.cancel();
		}

		mUrlReceiverForPlay = new UrlReceiverForPlay(mDataSource.getUniqueIdentifier());
		mDataSource.getUrlAsync(mUrlReceiverForPlay);

        // clear audio focus state
        mAudioFocusState = AudioFocusLossReason.NONE;

        mMediaPlayer.setVolume(1.0f);

	}

	private void onUrlReceivedForPlay(String id, String url) {
		// URLs for a source that has since been replaced are ignored.
		if (id.equals(mDataSource.getUniqueIdentifier())) {
			try {
				final URL uri = new URL(url);
				// Any source whose metadata isn't on demand is treated as live.
				final PlayableItem playable = new PlayableItem(!mDataSource.getMetaData().isOnDemand(), mDataSource.getUniqueIdentifier(), uri);
				mMediaPlayer.setPlayable(playable);

				// Live streams are never seeked, and position 0 skips the seek.
				if (mDesiredStartPosition != 0) {
                    if (!playable.isLive()) {
                        mMediaPlayer.seekTo(mDesiredStartPosition);
                    }
				}
				mMediaPlayer.start();
			} catch (MalformedURLException e) {
				e.printStackTrace();

			}
		}
		
	}

	public void setEventListener(PlaybackEventListener eventListener) {
		this.mEventListener = eventListener;

	}

	public boolean isPlaying() {
		return mState == PlaybackState.PLAYING;
	}

	/**
	 * Unlike internalStop, this reports IDLE to the listener and clears the focus-loss reason.
	 */
	public void stop() {
		if (mDataSource != null) {
			onStateChange(mDataSource.getUniqueIdentifier(), PlaybackState.IDLE);
		}
		internalStop();
        mAudioFocusState = AudioFocusLossReason.NONE;
	}

	/**
	 * Clears retry state, cancels the outstanding URL callback and pending restart, then stops the
	 * player, without changing mState.
	 */
	private void internalStop() {
		mRetrying = false;
		if (mUrlReceiverForPlay != null) {
			mUrlReceiverForPlay.cancel();
			mUrlReceiverForPlay = null;
		}
		mHandler.removeCallbacks(mRetryStartRunnable);
		mMediaPlayer.stop();
	}

	/**
	 * Storing the target means a later restart resumes there even if no PLAYING position report
	 * follows.
	 */
	public void seekTo(int msec) {
        mDesiredStartPosition = msec;
		mMediaPlayer.seekTo(msec);
	}

	public void setVolume(float f) {
		mMediaPlayer.setVolume(f);
		
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public PlaybackState getState() {
		return mState;
	}

	
	/**
	 * Only a transient loss restarts playback; after a permanent loss the reason is NONE, so
	 * playback stays stopped.
	 */
	public void onAudioFocusGained() {
		switch (mAudioFocusState) {
		case LOST_DUCKED:
			//put volume back to full
			setVolume(1.0f);
			break;
		case LOST_TRANSIENT:
			//restart playback
			start();
			break;
        default:
            break;
		}
        mAudioFocusState = AudioFocusLossReason.NONE;
	}

	/**
	 * Reason NONE means a later focus gain won't restart. internalStop clears mRetrying, so an
	 * IDLE reported by the inner player then reaches the listener.
	 */
	public void onAudioFocusLoss() {
        mAudioFocusState = AudioFocusLossReason.NONE;
		internalStop();
	}

	/**
	 * Acts only while PLAYING or BUFFERING, so a later gain never starts playback that was already
	 * idle.
	 */
	public void onAudioFocusLossTransient() {
        if (mState == PlaybackState.PLAYING || mState == PlaybackState.BUFFERING) {
            mAudioFocusState = AudioFocusLossReason.LOST_TRANSIENT;
            internalStop();
        }

	}

	/**
	 * Ducks to 0.1 volume; onAudioFocusGained or start restores 1.0.
	 */
	public void onAudioFocusLossTransientCanDuck() {
        if (mState == PlaybackState.PLAYING || mState == PlaybackState.BUFFERING) {
            setVolume(0.1f);
            mAudioFocusState = AudioFocusLossReason.LOST_DUCKED;
        }
	}

    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

}
