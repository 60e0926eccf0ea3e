/*
 * Advances a ProgressBar from 0 to 100 across a fixed time window, on the looper of the thread
 * that constructed it. start updates at once and posts itself; each run updates again and reposts
 * after mInterval until progress reaches 100 or cancel is called. Optionally it keeps the bar's
 * content description as elapsed-of-total duration text, and onFinish is a hook subclasses can
 * override.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import android.os.Handler;
import android.widget.ProgressBar;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.Dates;

class ProgressRunner implements Runnable {
    private static final int MAX_PROGRESS = 100;
    private static final int MIN_INTERVAL = 1000;

    private final long mStartTime;
    private final long mDuration;
    private final ProgressBar mProgressBar;
    private final Handler mHandler;
    private boolean mCancelled = false;
    private final long mInterval;
    private boolean mUpdateDesc;
    private String mDurationString;

    public ProgressRunner(Date startTime, Date endTime, ProgressBar progbar) {
        mStartTime = startTime.getTime();
        mDuration = endTime.getTime() - mStartTime;
        mProgressBar = progbar;
        mHandler = new Handler();
        // One step per percent but never more often than once a second: a 3,600,000 ms window
        // gives 36,000 ms, while a 50,000 ms window gives 500, raised to 1000.
        mInterval = Math.max(mDuration / MAX_PROGRESS, MIN_INTERVAL);
        mUpdateDesc = true;
        mDurationString = Dates.formatDuration(mDuration, progbar.getContext());
    }

    public void setUpdateDescription(boolean updateDesc) {
        mUpdateDesc = updateDesc;
    }

    public void start() {
        update();
        // The flag is cleared so a runner cancelled earlier can be restarted; the posted run calls
        // update again straight away.
        mCancelled = false;
        mHandler.post(this);
    }

    public void cancel() {
        mCancelled = true;
        // Removing callbacks drops any queued run, and the flag stops a run already executing from
        // reposting.
        mHandler.removeCallbacks(this);
    }

    private boolean update() {
        boolean running = false;
        long progressTime = System.currentTimeMillis() - mStartTime;
        if (mUpdateDesc) {
            updateDesc(progressTime);
        }
        // Integer percent of elapsed time: 1,800,000 ms into a 3,600,000 ms window gives 50;
        // before the start time the value is negative and the runner keeps going.
        long progress = progressTime * MAX_PROGRESS / mDuration;
        if (progress < MAX_PROGRESS) {
            running = true;
        }
        else {
            progress = MAX_PROGRESS;
            // Runs on every update at or past the end, so starting after the window has ended
            // calls it from both start and the first run.
            onFinish();
        }
        mProgressBar.setProgress((int)progress);
        return running;
    }

    private void updateDesc(long progressTime) {
        String curr = Dates.formatDuration(progressTime, mProgressBar.getContext());
        // The total text is formatted once in the constructor; only the elapsed part is
        // reformatted on each tick.
        String desc = curr + " of " + mDurationString;
        mProgressBar.setContentDescription(desc);
    }

    @Override
    public void run() {
        // Reposts only while update reports the window is unfinished, so the chain ends by itself
        // at 100.
        if (!mCancelled && update()) {
            mHandler.postDelayed(this, mInterval);
        }
    }

    protected void onFinish() {
        // noop
    }
}
