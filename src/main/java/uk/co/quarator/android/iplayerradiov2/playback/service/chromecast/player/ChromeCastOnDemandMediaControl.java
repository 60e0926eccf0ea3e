/*
 * Controls on-demand programme or podcast playback on the cast device. start reports BUFFERING,
 * asks the OnDemandLoader for metadata, then has the delegate play from positionToStartFrom.
 * Receiver callbacks set the state and switch a PositionPoller on while PLAYING and off otherwise.
 * Each poll reads position and duration from the device, stores them in lastPosition and
 * positionToStartFrom, and forwards them to the delegate, so a restart resumes where playback was.
 * Seeks while IDLE only change the stored start position; otherwise they go straight to the
 * device.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.PositionPoller;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;

class ChromeCastOnDemandMediaControl implements ChromeCastMediaControl {

    private static final String TAG = "ChromeCastOnDemandMediaControl";

    private final PlayableId playableId;
    private final CastDevice castDevice;
    private final MediaControlDelegate delegate;
    private final OnDemandLoader loader;

    /**
     * Polling runs only between onPlaying and the next onIdle, onBuffering, onDisconnect or active
     * seek.
     */
    private final PositionPoller positionPoller = new PositionPoller(new MyPositionUpdateListener());
    private PlaybackState currentState = PlaybackState.IDLE;
    /**
     * Milliseconds; set by seeks while IDLE and by every successful position read, and used by the
     * next start.
     */
    private int positionToStartFrom = 0;
    /**
     * Last position read from the device, in milliseconds; seekBy offsets from this value.
     */
    private int lastPosition = 0;

    ChromeCastOnDemandMediaControl(Playable playable, CastDevice castDeviceManager, MediaControlDelegate delegate, OnDemandLoader loader) {
        playableId = playable.getPlayableId();
        castDevice = castDeviceManager;
        this.delegate = delegate;
        this.loader = loader;
    }

    private void notifyAndUpdateStateChange(PlaybackState newState) {
        PlaybackState oldState = currentState;
        currentState = newState;
        delegate.notifyPlayerStateUpdated(playableId, currentState, oldState);
    }

    @Override
    public PlayableId getId() {
        return playableId;
    }

    @Override
    public void start() {
        try {
            // BUFFERING is reported before the loader is called, so a synchronous load failure
            // below moves it straight back to IDLE.
            notifyAndUpdateStateChange(PlaybackState.BUFFERING);
            loader.loadForPlay(new OnMetaDataLoadedForPlayListener() {
                @Override
                public void onMetaDataLoadedForPlay(BBCCastMetadata metaDataForPlay) {
                    try {
                        // A failed cast call during the delayed play also falls back to IDLE.
                        delegate.playMedia(metaDataForPlay, playableId, Duration.ofMillis(positionToStartFrom));
                    } catch (CastException2 castException2) {
                        notifyAndUpdateStateChange(PlaybackState.IDLE);
                    }
                }
            });
        } catch (OnDemandLoader.LoadForPlayFailedException e) {
            notifyAndUpdateStateChange(PlaybackState.IDLE);
        }
    }

    @Override
    public void seekTo(int positionToStartFrom) {
        // With nothing playing, the target is only remembered, e.g. seekTo(30000) while IDLE makes
        // the next start begin at 30 s.
        if(currentState == PlaybackState.IDLE) {
            this.positionToStartFrom = positionToStartFrom;
        }
        else {
            // Polling is stopped here and resumes only when the receiver reports PLAYING again.
            positionPoller.stopPositionPolling();
            try {
                castDevice.seekToAndPlay(Duration.ofMillis(positionToStartFrom));
            } catch (CastException2 castException2) {
                // Ignored: the seek is simply not performed.
            }
        }
    }

    @Override
    public void stop() {
        try {
            // Pauses rather than stopping the receiver; the state change arrives later through the
            // player's callbacks.
            castDevice.pause();
        } catch (CastException2 castException2) {
            // Ignored: nothing else to do when the cast device fails to pause.
        }
    }

    @Override
    public void onPlaying() {
        notifyAndUpdateStateChange(PlaybackState.PLAYING);
        // Reports the position once right away, rather than waiting for the first poll.
        updateAndNotifyPosition();

        positionPoller.startPositionPolling();
    }

    @Override
    public void onIdle() {
        notifyAndUpdateStateChange(PlaybackState.IDLE);
        positionPoller.stopPositionPolling();
    }

    @Override
    public void onDisconnect(){
        notifyAndUpdateStateChange(PlaybackState.IDLE);
        positionPoller.stopPositionPolling();
    }

    @Override
    public void onBuffering() {
        notifyAndUpdateStateChange(PlaybackState.BUFFERING);
        positionPoller.stopPositionPolling();
    }

    @Override
    public PlaybackState getCurrentState() {
        return currentState;
    }

    @Override
    public void seekBy(int offset) {
        // Relative to the last polled position, e.g. lastPosition 60000 and offset -15000 seek to
        // 45000; with no poll yet, lastPosition is 0.
        seekTo(lastPosition + offset);
    }

    private class MyPositionUpdateListener implements PositionPoller.PositionUpdateListener {
        @Override
        public void onPositionUpdated() {
            updateAndNotifyPosition();
        }
    }

    private void updateAndNotifyPosition() {
        int currentPosition;
        int currentDuration;
        try {
            // Both values are read before anything is stored, so if either call throws, neither
            // field changes and no update is sent.
            currentPosition = castDevice.getPosition();
            currentDuration = castDevice.getDuration();

            lastPosition = currentPosition;
            positionToStartFrom = currentPosition;
            delegate.notifyPositionUpdate(playableId, currentPosition, currentDuration);
        } catch (CastException2 castException2) {
            // Ignored: the position is updated on the next poll.
        }
    }
}
