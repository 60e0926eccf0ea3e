/*
 * Adapts second-based playback events into a PlaybackTracker, whose derived state feeds a
 * PlaybackStatePresenter that renders onto the given StateView. Each setter updates the tracker,
 * which republishes a PlaybackState through the listener wired in the constructor. The presenter
 * may defer an update, in which case it asks the Handler-backed scheduler to post tickRunnable,
 * which later calls refresh. Time for those delays comes from uptime milliseconds.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

import android.os.Handler;
import android.os.SystemClock;

public final class ControlsPresenter {
    private final StateView view;
    private final PlaybackTracker tracker;
    private final PlaybackStatePresenter statePresenter;
    private final Handler handler;
    private Runnable tickRunnable;

    public ControlsPresenter(StateView view) {
        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // ticks run on that thread.
        this.handler = new Handler();
        this.tickRunnable = new Runnable() {
            @Override
            public void run() {
                // statePresenter is read when the tick runs, which is after the constructor has
                // assigned it.
                statePresenter.refresh();
            }
        };
        this.view = view;
        this.tracker = new PlaybackTracker();
        statePresenter = new PlaybackStatePresenter(new ViewForwarder(), new HandlerScheduler(), new UptimeClock());
        // The listener is set here, before any tracker setter can be called, so the tracker's
        // publish always has a target.
        tracker.setListener(new PlaybackTracker.StateListener() {
            @Override
            public void onStateChanged(PlaybackState playbackState) {
                statePresenter.setState(playbackState);
            }
        });
    }

    public void setLive(boolean isLive) {
        tracker.setStreamType(isLive ? PlaybackTracker.StreamType.LIVE : PlaybackTracker.StreamType.ON_DEMAND);
    }

    public void setExpired(boolean isExpired) {
        tracker.setExpired(isExpired);
    }

    public void startLoading() {
        tracker.startLoading();
    }

    public void stopLoading() {
        tracker.stopLoading();
    }

    public void setDurationSeconds(int durationSeconds) {
        // The multiply is done in int before widening to long, so inputs up to 2,147,483 seconds
        // convert exactly.
        tracker.setDuration(durationSeconds * 1000);
    }

    public void setSeekable(boolean isSeeking) {
        tracker.setSeekable(isSeeking);
    }

    public void setPositionSeconds(int positionSeconds) {
        tracker.setPosition(positionSeconds * 1000);
    }

    public void reset() {
        tracker.reset();
    }

    public void startSeeking() {
        tracker.startSeeking();
    }

    public void stopSeeking() {
        tracker.stopSeeking();
    }

    private static class UptimeClock implements PlaybackStatePresenter.Clock {
        @Override
        public long now() {
            return SystemClock.uptimeMillis();
        }
    }

    private class ViewForwarder implements StateView {
        @Override
        public void render(ViewState viewState) {
            view.render(viewState);
        }
    }

    private class HandlerScheduler implements PlaybackStatePresenter.Scheduler {
        @Override
        public void cancel() {
            handler.removeCallbacks(tickRunnable);
        }

        @Override
        public void schedule(long delay) {
            handler.postDelayed(tickRunnable, delay);
        }
    }
}
