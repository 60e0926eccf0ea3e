package uk.co.quarator.android.iplayerradio.mediaplayer;

import android.os.Handler;
import android.os.SystemClock;

public class PositionUpdateSanitiser {
    /**
     * Largest allowed gap, in ms, between the reported position and the predicted one before the
     * reported value is ignored.
     */
    private static final int WINDOW = 30 * 1000;

    private static final String TAG = PositionUpdateSanitiser.class.getName();

    private static final int POSITION_POLL_INTERVAL_MILLIS = 500;

    public interface EventListener {
        void onPositionUpdate(int position);
        void onSeekComplete();
    }

    private EventListener mEventListener;
    
    /**
     * Runnable used to call through to method pollPosition every
     * POSITION_POLL_INTERVAL_MILLIS milliseconds. NB pollPosition calls
     * onPositionUpdate on the event listener.
     */
    public Runnable mPositionPoller = new Runnable() {
        @Override
        public void run() {
            pollPosition();
            // Reschedules itself after each poll, so polling continues until stop() removes it.
            mHandler.postDelayed(this, POSITION_POLL_INTERVAL_MILLIS);
        }
    };

    /**
     * Handler for the position poller runnable
     */
    private Handler mHandler;

    /**
     * MediaPlayer wrapper to sanitise the internal position data
     */
    private MediaPlayerStateWrapper mMediaPlayer;

    /** Stored position from which the expected position is calculated */
    private int mMarkedPos = 0;
    /** Time from SystemClock at which the markedPos was recorded */
    private long mMarkedTime = 0;
    /** Whether or not the wrapper is currently waiting on a seek to complete */
    private boolean mSeeking = false;

    
    /**
     * Creates its Handler here, so it must be constructed on a thread with a Looper.
     */
    public PositionUpdateSanitiser(MediaPlayerStateWrapper mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        
        mHandler = new Handler();

    }
    
    public void setEventListener(EventListener l) {
        mEventListener = l;
    }

    /**
     * Called every POSITION_POLL_INTERVAL_MILLIS milliseconds, this method
     * sanitises bogus playback position data produced by MediaPlayer before
     * sending it to the event listener via onPositionUpdate.
     */
    protected void pollPosition() {
        int internalCurrentPos;
        int currentPos;

        internalCurrentPos = mMediaPlayer.getCurrentPosition();

        // Before any seek has been marked there is nothing to compare against, so the raw position
        // is passed through.
        if (!isExpectedPosValid()) {
            // As if poll is called without predicting has been initialised
            currentPos = internalCurrentPos;
        } else {
            int expectedPos = getExpectedPosition();
            // Example: marked at 60000 ms, 2000 ms elapsed gives 62000 expected; a report of 5000
            // gives diff -57000, outside the 30000 window, so 62000 is used instead.
            int diff = internalCurrentPos - expectedPos;
            boolean sane = Math.abs(diff) < WINDOW; // Just ensure it is 'sane',
                                                    // though note WINDOW
                                                    // is whoppingly large.

            if (sane) {
                // All good - assume internal pos is accurate/seek already
                // complete
                if (mSeeking) {
                    // A seek counts as complete on the first poll whose reported position falls
                    // inside the window of the prediction.
                    mSeeking = false;
                    Log.d(TAG, "Seek complete when internal pos is "
                            + internalCurrentPos * .001);
                    if (mEventListener != null) {
                        mEventListener.onSeekComplete();
                    }
                }

                currentPos = internalCurrentPos;
                markPosition(internalCurrentPos);
            } else {
                // Punt - ignore the internal pos and use
                // the predicted position
                currentPos = expectedPos;
            }
        }

        if (mEventListener != null) {
            mEventListener.onPositionUpdate(currentPos);
        }
    }

    /**
     * Whether there is a valid expected position
     * 
     * @return true once a position has been marked
     */
    private boolean isExpectedPosValid() {
        // uptimeMillis is always positive once marked, so zero means no mark has been made yet.
        return mMarkedTime > 0;
    }

    /**
     * Predict the current position from the marked position and the time
     * elapsed since it was marked
     */
    private int getExpectedPosition() {
        // Assumes playback advances at real-time speed from the mark; each sane poll renews the
        // mark, so a pause or stall does not carry the prediction away.
        return (int) (mMarkedPos + (SystemClock.uptimeMillis() - mMarkedTime));
    }

    /**
     * Called by the wrapper when seek is called. Until the seek completes,
     * position updates will be sanitised until pollPosition
     * determines internal pos is close enough to predicted to start believing
     * it again. This method also stores the new seek destination in order to
     * sanitise future position updates.
     * 
     * @param destination
     *            Where the pos has been seeked to
     */
    public void onSeek(int destination) {
        markPosition(destination);
        mSeeking = true;
    }

    /**
     * Stores 'set in stone' position from which future positions are
     * predicted.
     * 
     * @param pos
     *            New stored position
     */
    private void markPosition(int pos) {
        mMarkedPos = pos;
        mMarkedTime = SystemClock.uptimeMillis();
    }

    public void start() {
        // Removing first keeps repeated start() calls from running two poll chains at once.
        mHandler.removeCallbacks(mPositionPoller);
        mHandler.postDelayed(mPositionPoller, POSITION_POLL_INTERVAL_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mPositionPoller);
    }
}
