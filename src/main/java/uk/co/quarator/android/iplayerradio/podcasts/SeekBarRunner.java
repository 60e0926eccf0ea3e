/*
 * Advances a SeekBar by one unit each second, through a Handler tied to the constructing thread's
 * Looper, until it reaches the given duration, then stops. start() restarts from the progress the
 * bar had when this runner was built, not from the bar's current position. cancel() removes any
 * pending tick.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.os.Handler;
import android.widget.SeekBar;

public class SeekBarRunner implements Runnable {
    private long INTERVAL = 1000;

    private long mProgress;
    private final Handler mHandler;
    private final int mDuration;
    private final int mStartTime;
    private final SeekBar mSeekBar;
    private boolean mCancelled = false;

    public SeekBarRunner(SeekBar seekBar, int duration) {
        this.mSeekBar = seekBar;
        mStartTime = seekBar.getProgress();
        mDuration = duration;
        mHandler = new Handler();
    }

    public void start() {
        mProgress = mStartTime;
        mCancelled = false;
        mHandler.post(this);
    }

    public void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(this);
    }

    private boolean update() {
        boolean result = false;
        // Post-increment: this tick shows the current value and the next tick shows one more. For
        // example, a start of 3 and a duration of 5 show 3, then 4, then set 5 and stop.
        long progress = mProgress++;
        if (progress < mDuration) {
            mSeekBar.setProgress((int) progress);
            result = true;
        } else {
            mSeekBar.setProgress(mDuration);
            onFinish();
        }

        return result;
    }

    private void onFinish() {
        cancel();
    }

    @Override
    public void run() {
        if (!mCancelled && update()) {
            mHandler.postDelayed(this, INTERVAL);
        }
    }
}
