/*
 * Drives a media player through playback attempts for one media source and reduces its states to
 * three engine states, which are reported to a single EngineListener. start() builds and prepares
 * a wrapped player. The wrapper's PREPARED event starts playback, and its STARTED event launches a
 * watchdog. The watchdog's confirmation moves the engine to STARTED, or first applies a pending
 * seek and waits for the position tracker to report it done. Tracker positions are forwarded and
 * kept as the resume point, and a 500 ms poller treats 10 s without movement as a stall.
 */
package uk.co.quarator.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;

import uk.co.quarator.android.player.mediaplayer.PlayerException;


public class MediaPlaybackEngine {

    protected static final String TAG = MediaPlaybackEngine.class.getCanonicalName();
    private Context context;
    private MediaPlayerWrapper mediaPlayer = null;
    private EngineState engineState = EngineState.IDLE;
    private EngineListener listener = null;
    private MediaSource mediaSource;
    /**
     * False for live sources. Such sources never record a resume position and never count a
     * completion or a stall as reaching the end.
     */
    private boolean canSeek;
    /**
     * -1 until onPlaybackReady reads it from the player; setMediaSource puts it back to -1.
     */
    private int durationMs = -1;
    /**
     * The caller's volume, restored once a seek has muted the output.
     */
    private float volume = 1.0f;
    private int pendingSeekMs = 0; // seek to 0 is same as no seek
    /**
     * Replaced each time the wrapper reports STARTED. Its callbacks lead to onPlaybackReady on
     * confirmation or to resetToIdle on failure.
     */
    private PlaybackWatchdog watchdog;
    private PositionTracker positionTracker;
    private int lastTrackedPositionMs = 0;
    private Handler handler;
    /**
     * Stall detection state for pollPosition: the last polled position and the uptime in ms when
     * it last changed.
     */
    private int lastRecordedPosition = -1;
    private long lastPositionChangeMs = -1;
    /**
     * Set when the watchdog confirms playback and cleared by any wrapper state change while the
     * engine is STARTING or STARTED. seekTo only seeks the player directly while it is set.
     */
    private boolean isPrepared = false;
    /**
     * Entry point for every wrapper state change. The wrapper calls it unconditionally, so start()
     * registers it before initialize.
     */
    private MediaPlayerWrapper.StateListener mediaPlayerListener = new MediaPlayerWrapper.StateListener() {
        @Override
        public void onStateChanged(String playableId, MediaPlayerWrapper.MediaPlayerState newState, MediaPlayerWrapper.MediaPlayerState oldState) {
            onPlayerStateChanged(newState, oldState, playableId);
        }
    };
    private PlaybackWatchdog.WatchdogListener watchdogListener = new PlaybackWatchdog.WatchdogListener() {

        @Override
        public void onPlaybackConfirmed() {
            onPlaybackReady();
        }

        @Override
        public void onPlaybackFailed() {
            resetToIdle();
        }
    };
    private PositionTracker.PositionListener positionListener = new PositionTracker.PositionListener() {
        @Override
        public void onPosition(int pos) {
            // Only while STARTED on a seekable source. Positions reported during start-up or a
            // seek therefore do not replace the pending target, and a later start() resumes from
            // here.
            if (canSeek && (engineState == EngineState.STARTED)) {
                pendingSeekMs = pos;
            }

            if (listener != null) {
                listener.onPositionUpdate(getMediaSourceId(), pos, durationMs);
            }

            // last reported position, used to judge whether completion was genuine
            lastTrackedPositionMs = pos;
        }


        @Override
        public void onSeekComplete() {
            // Completes a seek begun in seekTo or onPlaybackReady: the engine reaches STARTED,
            // with volume restored a second later, only once the tracker reports the seek done.
            onPlaybackStarted();
        }
    };
    /**
     * Null until a source is set; every listener event carries this id.
     */
    private String getMediaSourceId() {
        return mediaSource == null ? null : mediaSource.getId();
    }

    public MediaPlaybackEngine(Context context) {
        this.context = context;
        initPlayer();
        // Bound to the Looper of the constructing thread, where the volume restore and the
        // position poller run, so that thread needs a Looper.
        handler = new Handler();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayerWrapper();
        engineState = EngineState.IDLE;
    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    public void setMediaSource(MediaSource source) {
        mediaSource = source;

        // Live sources cannot seek. Setting a source discards the previous source's resume point
        // and duration.
        canSeek = !source.isLive();
        resetPosition();
    }

    private void resetPosition() {
        pendingSeekMs = 0;
        durationMs = -1;
        releasePositionTracker();
    }

    public void start() {
        LogFlags.debug(TAG, "STATECHANGE start()");
        resetPlayer();
        setEngineState(EngineState.STARTING, getMediaSourceId());
        stopPositionPolling();

        try {
            // Order matters: the state listener must be in place before initialize and prepare
            // send it their events. Preparation completes later through the PREPARED event.
            MediaPlayerApi mp = mediaSource.getMediaPlayer(context);
            mediaPlayer.setMediaPlayer(mp);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setStateListener(mediaPlayerListener);
            mediaPlayer.initialize(getMediaSourceId());
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | PlayerException e) {
            // A source or player failing here reports an error first and then returns the engine
            // to IDLE.
            e.printStackTrace();
            notifyPlaybackFailed();
            setEngineState(EngineState.IDLE, getMediaSourceId());
        }
    }

    private void notifyPlaybackFailed() {
        if (listener != null) {
            listener.onError(getMediaSourceId());
        }
    }

    /**
     * Runs on the wrapper's PREPARED event. With a pending seek, the tracker is moved to the
     * target and the output muted, but the player itself only seeks after the watchdog confirms.
     * Starting the player fires the STARTED event that launches the watchdog.
     */
    private void onPlayerPrepared() {
        ensurePositionTracker();
        positionTracker.start();

        // call start before seek
        if (hasPendingSeek()) {
            // seek to previous seek position
            positionTracker.seekTo(pendingSeekMs);
            mediaPlayer.setVolume(0);
        }

        mediaPlayer.start();
    }

    private boolean hasPendingSeek() {
        return pendingSeekMs > 0;
    }

    private void ensurePositionTracker() {
        if (positionTracker == null) {
            positionTracker = new PositionTracker(mediaPlayer);
            positionTracker.setListener(positionListener);
        }
    }

    /**
     * Resets only outside IDLE. This also skips the very first start, when the wrapper is IDLE and
     * has no player; any reset fires an IDLE event back into onPlayerStateChanged.
     */
    private void resetPlayer() {
        if (mediaPlayer.getState() != MediaPlayerWrapper.MediaPlayerState.IDLE) {
            mediaPlayer.reset();
        }
    }

    /**
     * Entering IDLE first means the wrapper events that follow find no change and send no second
     * notice, though they still release the position tracker.
     */
    public void stop() {
        setEngineState(EngineState.IDLE, getMediaSourceId());
        // The wrapper throws on stop in IDLE, INITIALIZED and ERROR, so the player is only stopped
        // once media is prepared.
        if (isPlayerPrepared()) {
            mediaPlayer.stop();
        }

        resetPlayer();
        releaseWatchdog();
        stopPositionPolling();
    }

    private boolean isPlayerPrepared() {
        return mediaPlayer.hasPreparedMedia();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * When the player can take a seek, clamps it, mutes and moves the tracker at once. The player
     * seek itself waits for onPlaybackReady unless the watchdog has already confirmed.
     */
    public void seekTo(int pos) {
        int seekMs = pos;
        if (mediaPlayer.isInPlayableState()) {
            // if seeking off the end just skip to end
            if (durationMs > 15000 && (pos > durationMs - 15000 )) {
                // Example: duration 120000 and pos 118000 give 105000. With a duration of 15000 or
                // less, or the unknown -1, no clamp applies.
                seekMs = durationMs - 15000;
            }

            // mute until playback has resumed at the new position
            mediaPlayer.setVolume(0.0f);
            ensurePositionTracker();
            positionTracker.seekTo(seekMs);
            positionTracker.start();

            if (isPrepared) {
                LogFlags.debug(TAG, "SEEK: seekTo() seeking to " + seekMs);
                mediaPlayer.seekTo(seekMs);
                setEngineState(EngineState.STARTING, getMediaSourceId());
            }
        }

        // Stored even when the player cannot seek now, so the next start() resumes there.
        pendingSeekMs = seekMs;
    }

    /**
     * Applied at once, even during a seek mute, and kept as the value the mute is later lifted to.
     */
    public void setVolume(float vol) {
        volume = vol;
        mediaPlayer.setVolume(vol);
    }

    /**
     * Maps wrapper states to engine states. INITIALIZED, PREPARING and PAUSED leave the engine
     * state as it is, and PREPARED only starts playback.
     */
    private void onPlayerStateChanged(MediaPlayerWrapper.MediaPlayerState newState, MediaPlayerWrapper.MediaPlayerState oldState, String playableId) {
        EngineState previousEngineState = engineState;
        EngineState newEngineState = previousEngineState;

        switch (newState) {
            case STARTED:
                newEngineState = EngineState.STARTING;
                startWatchdog();
                break;
            case STOPPED:
                newEngineState = EngineState.IDLE;
                break;
            case PLAYBACKCOMPLETED:
                newEngineState = EngineState.IDLE;
                // Example: duration 300000 and last tracked 292000 give 302000 >= 300000, so it is
                // a completion. A live source always counts as an error.
                if (isNearEnd()) {
                    listener.onCompletion(playableId);
                } else {
                    notifyError(playableId);
                }
                break;
            case ERROR:
                newEngineState = EngineState.IDLE;
                releaseWatchdog();
                notifyError(playableId);
                break;
            case END:
                newEngineState = EngineState.IDLE;
                break;
            case IDLE:
                newEngineState = EngineState.IDLE;
                break;
            case PREPARED:
                onPlayerPrepared();
                break;
        }

        // After any wrapper event while starting or playing, seekTo defers to the watchdog again.
        // Every other outcome drops the position tracker.
        if (newEngineState == EngineState.STARTED || newEngineState == EngineState.STARTING) {
            isPrepared = false;
        } else {
            releasePositionTracker();
        }

        if (newEngineState != previousEngineState) {
            setEngineState(newEngineState, playableId);
        }
    }

    private void onPlaybackStarted() {
        setEngineState(EngineState.STARTED, getMediaSourceId());
        // Output stays muted for one more second after the seek lands, then the saved volume
        // returns.
        handler.postDelayed(applyVolumeRunnable, 1000);
        startPositionPolling();
    }

    private void notifyError(String playableId) {
        listener.onError(playableId);
    }

    /**
     * Any running watchdog is stopped first, so only one checks at a time.
     */
    private void startWatchdog() {
        releaseWatchdog();
        watchdog = new PlaybackWatchdog(context, this, watchdogListener);
        watchdog.startChecking();
    }

    private boolean isNearEnd() {
        LogFlags.debug(TAG, "on completion event fired");
        LogFlags.debug(TAG, "trackedMediaPosition: " + lastTrackedPositionMs + " / " + durationMs);

        return isSeekable() && (lastTrackedPositionMs + 10000) >= durationMs;
    }

    private boolean isSeekable() {
        return canSeek;
    }

    protected void resetToIdle() {
        resetPlayer();
        setEngineState(EngineState.IDLE, getMediaSourceId());
        stopPositionPolling();
        notifyError(getMediaSourceId());
    }

    /**
     * Notifies only on an actual change, and needs the listener set before the first state change.
     */
    private void setEngineState(EngineState newState, String playableId) {
        EngineState oldState = engineState;
        engineState = newState;

        if (oldState != newState) {
            listener.onStateChanged(playableId, newState, oldState);
        }
    }

    private Runnable applyVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.setVolume(volume);
        }
    };

    /**
     * Runs on watchdog confirmation and only acts while the wrapper is STARTED. The duration read
     * here feeds the clamp, the completion check and the position events.
     */
    protected void onPlaybackReady() {
        isPrepared = true;

        if (mediaPlayer.getState() == MediaPlayerWrapper.MediaPlayerState.STARTED) {
            durationMs = mediaPlayer.getDuration();

            if (durationMs <= 0) {
                LogFlags.error(TAG, "Error getting duration in onPlaybackSuccess");
            }

            if (hasPendingSeek()) {
                int seekMs = pendingSeekMs;

                // Same 15 s clamp as seekTo, skipped while the duration is unknown or 15 s or less.
                if (durationMs > 15000 && (pendingSeekMs > durationMs - 15000)) {
                    seekMs = durationMs - 15000;
                }

                positionTracker.seekTo(seekMs);
                LogFlags.debug(TAG, "SEEK: onPlaybackSuccess() seeking to " + seekMs);
                // The engine stays STARTING and muted until the tracker's seek-complete callback
                // calls onPlaybackStarted.
                mediaPlayer.seekTo(seekMs);

            } else {
                // With no seek to apply, the volume returns at once and the engine is STARTED.
                mediaPlayer.setVolume(volume);
                setEngineState(EngineState.STARTED, getMediaSourceId());
                startPositionPolling();
            }

        }
    }

    private void releaseWatchdog() {
        if (watchdog != null) {
            watchdog.stopChecking();
            watchdog = null;
        }
    }

    private void startPositionPolling() {
        handler.removeCallbacks(positionPoller);
        // -1 makes the first positive poll count as a change and set the uptime stamp.
        lastRecordedPosition = -1;
        handler.postDelayed(positionPoller, 500);
    }

    private void stopPositionPolling() {
        handler.removeCallbacks(positionPoller);
    }

    private Runnable positionPoller = new Runnable() {
        @Override
        public void run() {

            pollPosition();

            // Reposts only while STARTED, so leaving STARTED ends polling after at most one more
            // tick.
            if (engineState == EngineState.STARTED) {
                handler.postDelayed(this, 500);
            }
        }
    };


    private void pollPosition() {
        int currentPos = mediaPlayer.getCurrentPosition();

        // A poll only counts while STARTED and once the player reports a positive position.
        if ((engineState == EngineState.STARTED) && (currentPos > 0)) {

            if (currentPos == lastRecordedPosition) {
                // Example: a position of 42000 that last changed at uptime 100000 and is still
                // 42000 at 110500 is a stall.
                if (SystemClock.uptimeMillis() - lastPositionChangeMs > 10000) {
                    onStallDetected();
                }
            } else {
                lastPositionChangeMs = SystemClock.uptimeMillis();
            }

            lastRecordedPosition = currentPos;
            LogFlags.debug(TAG, "mLastRecordedPosition " + lastRecordedPosition);

        }

    }

    private void onStallDetected() {

        LogFlags.warn(TAG, "Internal Media Player stall detected");

        // On a seekable source, a stall within 10 s of the end counts as completion; any other
        // stall is an error.
        if (isSeekable() && isNearEndOfMedia()) {
            setEngineState(EngineState.IDLE, getMediaSourceId());
            listener.onCompletion(getMediaSourceId());
            releasePositionTracker();
        } else {
            engineState = EngineState.IDLE;
            releaseWatchdog();
            releasePositionTracker();
            notifyError(getMediaSourceId());
        }

    }

    /**
     * Uses the player's live position and duration rather than the tracked values. Example:
     * duration 200000 and position 191000 give 191000 >= 190000, so true.
     */
    public boolean isNearEndOfMedia() {
        return (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() - 10000);
    }

    private void releasePositionTracker() {
        if (positionTracker != null) {
            positionTracker.stop();
            positionTracker = null;
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * PlayerHost sends these as ordinals and reads them back by index, so their order is part of
     * that protocol.
     */
    public static enum EngineState {
        IDLE, STARTING, STARTED
    }

    public interface EngineListener {
        public void onStateChanged(String playableId, EngineState newState, EngineState oldState);
        public void onPositionUpdate(String playableId, int pos, int duration);
        public void onCompletion(String playableId);
        public void onError(String playableId);
    }



}
