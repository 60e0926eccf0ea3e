/*
 * Reports the playback position to a listener every 500 ms. It prefers the player's own position
 * but substitutes a clock-based estimate while the player lags far behind a requested seek. seekTo
 * records a base position and an uptime, and each tick compares that estimate with the player's
 * value. Once the two agree, it signals that the seek is complete.
 */
package uk.co.quarator.android.media;

import android.os.Handler;
import android.os.SystemClock;

public class PositionTracker {
    private static final String TAG = "uk.co.quarator.android.a.a.k";

    public interface PositionListener {
        void onPosition(int position);

        void onSeekComplete();
    }

    private MediaPlayerWrapper controller;
    private Handler handler;

    public Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            notifyPosition();
            handler.postDelayed(this, 500);
        }
    };

    private PositionListener listener;

    private int basePosition = 0;
    private long baseUptime = 0;
    private boolean seeking = false;

    public PositionTracker(MediaPlayerWrapper controller) {
        this.controller = controller;
        handler = new Handler();
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    protected void notifyPosition() {
        int internalPosition = controller.getCurrentPosition();
        if (isRunning()) {
            int newPos = currentPosition();
            // Within 30 s the player's value is trusted. For example, after seekTo(120000), a
            // player still at 5000 two seconds later reports 122000 instead, and a later reading
            // of 121800 ends the seek.
            if (Math.abs(internalPosition - newPos) < 30000) {
                if (seeking) {
                    seeking = false;
                    LogFlags.debug(TAG, "Seek complete when internal pos is " + internalPosition * 0.001);
                    if (listener != null) {
                        listener.onSeekComplete();
                    }
                }
            } else {
                internalPosition = newPos;
            }
        }
        if (listener != null) {
            listener.onPosition(internalPosition);
        }
    }

    private boolean isRunning() {
        // This is false until the first seekTo, so before then the player's position passes
        // through unchanged.
        return baseUptime > 0;
    }

    private int currentPosition() {
        long now = SystemClock.uptimeMillis();
        return (int) (basePosition + (now - baseUptime));
    }

    public void seekTo(int position) {
        setBasePosition(position);
        seeking = true;
    }

    private void setBasePosition(int position) {
        this.basePosition = position;
        this.baseUptime = SystemClock.uptimeMillis();
    }

    public void start() {
        // Removing the callback first keeps repeated start calls from running two tick chains.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 500);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
    }

}
