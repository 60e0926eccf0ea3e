/*
 * Adapts a playback session to MediaPlayer-style calls. prepareAsync() asks the SessionLoader for
 * a session for the request. When the session arrives, the player keeps it as its control, hooks
 * the session's completion and error events to this player's listeners, and then reports prepared.
 * The playing flag is kept here: start() sets it, and stop(), release(), completion and error
 * clear it. Listener fields are read only when an event fires, so a listener set after
 * prepareAsync() still receives later events.
 */
package uk.co.quarator.drm;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

/**
 * Plays a downloaded protected programme with the calls and listeners of a MediaPlayer: preparing
 * loads the download's playback session, which the other calls then drive. Calls made before the
 * session is loaded go to a control that does nothing.
 */
public class DrmMediaPlayer {
    /** The error reported when the session fails during playback. */
    public static final int ERROR_PLAYBACK = 1;

    private final SessionLoader loader;
    private final DrmRequest request;
    /**
     * Starts as NONE and returns to NONE after release(), so the player's calls never meet a null
     * control.
     */
    private PlaybackControl control = PlaybackControl.NONE;
    private boolean playing;

    private DrmPlayerErrorListener errorListener;
    private DrmPlayerInfoListener infoListener;
    private DrmPlayerPreparedListener preparedListener;
    private DrmPlayerCompletionListener completionListener;
    private DrmPlayerSeekCompleteListener seekCompleteListener;

    public DrmMediaPlayer(SessionLoader loader, DrmRequest request) {
        this.loader = loader;
        this.request = request;
    }

    /**
     * prepared is reported only after both session listeners are attached, so no completion or
     * error is lost once onPrepared runs.
     */
    public void prepareAsync() {
        loader.load(request, new SessionLoader.Callback() {
            @Override
            public void onLoaded(PlaybackControl loaded) {
                control = loaded;
                control.setCompletionListener(new PlaybackControl.CompletionListener() {
                    @Override
                    public void onComplete() {
                        playing = false;
                        if (completionListener != null) {
                            completionListener.onCompletion(DrmMediaPlayer.this);
                        }
                    }
                });
                control.setErrorListener(new PlaybackControl.ErrorListener() {
                    @Override
                    public void onError() {
                        playing = false;
                        if (errorListener != null) {
                            // Every session error is reported as ERROR_PLAYBACK with extra 0; the
                            // listener's return value is ignored.
                            errorListener.onError(DrmMediaPlayer.this, ERROR_PLAYBACK, 0);
                        }
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared(DrmMediaPlayer.this);
                }
            }
        });
    }

    /**
     * The flag is set after the control call, so if start() throws, the flag keeps its old value.
     */
    public void start() {
        control.start();
        playing = true;
    }

    public void stop() {
        control.stop();
        playing = false;
    }

    /**
     * The seek-complete listener fires as soon as the control call returns, not when the session
     * reports the seek.
     */
    public void seekTo(int positionMs) {
        control.seekTo(positionMs);
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    /**
     * Swapping to NONE makes later calls do nothing; prepareAsync() can then load a new session.
     */
    public void release() {
        control.release();
        control = PlaybackControl.NONE;
        playing = false;
    }

    /** The session plays on its own output, so the stream type is not used. */
    public void setAudioStreamType(int streamType) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) control.getPosition();
    }

    public int getDuration() {
        return (int) control.getDuration();
    }

    public void setOnErrorListener(DrmPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(DrmPlayerInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(DrmPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(DrmPlayerCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(DrmPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }
}
