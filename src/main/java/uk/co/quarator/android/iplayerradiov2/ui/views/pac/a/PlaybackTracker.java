/*
 * Collects playback flags and positions and, on every setter call, reduces them to a single
 * PlaybackState sent to the listener. Expired outranks seeking, which outranks loading. Otherwise
 * only a live, seekable stream past half its duration yields TIME_REMAINING, and anything else
 * yields NOTHING. Setters republish even when the value is unchanged, and the listener must be set
 * before the first setter call.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

public final class PlaybackTracker {
    private StateListener listener;
    private boolean expired;
    private boolean seeking;
    private boolean loading;
    /**
     * This is null until setStreamType is called, which counts as not live.
     */
    private StreamType streamType;
    private long durationMillis;
    private boolean seekable = true;
    private long positionMillis;

    public void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    private void publish() {
        if (expired) {
            listener.onStateChanged(PlaybackState.EXPIRED);
        } else if (seeking) {
            listener.onStateChanged(PlaybackState.SEEKING);
        } else if (loading) {
            listener.onStateChanged(PlaybackState.LOADING);
        } else if (isLive()) {
            if (isPastHalf() && isSeekable()) {
                listener.onStateChanged(PlaybackState.TIME_REMAINING);
            } else {
                listener.onStateChanged(PlaybackState.NOTHING);
            }
        } else {
            listener.onStateChanged(PlaybackState.NOTHING);
        }
    }

    public void reset() {
        expired = false;
        seeking = false;
        loading = false;
        // The initial value is true, but reset leaves the tracker not seekable. Stream type and
        // duration are kept.
        seekable = false;
        positionMillis = 0;
        publish();
    }

    private boolean isSeekable() {
        return seekable;
    }

    private boolean isPastHalf() {
        // The comparison is strictly greater: with a 600000 ms duration, position 300000 gives
        // false and 300001 gives true.
        return positionMillis > durationMillis / 2L;
    }

    private boolean isLive() {
        return streamType == StreamType.LIVE;
    }

    public void startSeeking() {
        seeking = true;
        publish();
    }

    public void stopSeeking() {
        seeking = false;
        publish();
    }

    public void startLoading() {
        loading = true;
        publish();
    }

    public void stopLoading() {
        loading = false;
        publish();
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
        publish();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
        publish();
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
        publish();
    }

    public void setDuration(long durationMillis) {
        this.durationMillis = durationMillis;
        publish();
    }

    public void setPosition(long positionMillis) {
        this.positionMillis = positionMillis;
        publish();
    }

    public enum StreamType {
        ON_DEMAND, LIVE;
    }

    public interface StateListener {
        void onStateChanged(PlaybackState playbackState);
    }
}
