// Stand-in for ExoPlayer r1's player implementation (see ExoPlayer): state changes are posted to
// the listeners on the main looper, as the real player posts them to its application thread.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInExoPlayer implements ExoPlayer {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int[] selectedTracks = new int[8];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long basePositionMs;
    private long baseUptimeMs;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Goes straight to READY without preparing the renderers, which are ignored; ExoPlayer
        // reaches READY only once its renderers have prepared.
        setState(STATE_PREPARING);
        setState(STATE_READY);
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        basePositionMs = getCurrentPosition();
        baseUptimeMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = positionMs;
        baseUptimeMs = SystemClock.uptimeMillis();
    }

    @Override
    public void stop() {
        basePositionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        state = STATE_IDLE;
        listeners.clear();
    }

    /**
     * Messages are dropped here, unlike ExoPlayer, which delivers them to the target renderer on
     * its playback thread.
     */
    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
    }

    /**
     * Returns at once without delivering anything, where ExoPlayer blocks until the renderer has
     * handled the message.
     */
    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    /**
     * Nothing is decoded, so the duration stays unknown (-1).
     */
    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY) {
            return basePositionMs + SystemClock.uptimeMillis() - baseUptimeMs;
        }
        return basePositionMs;
    }

    private void setState(int newState) {
        basePositionMs = getCurrentPosition();
        baseUptimeMs = SystemClock.uptimeMillis();
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int current = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(ready, current);
                }
            }
        });
    }
}
