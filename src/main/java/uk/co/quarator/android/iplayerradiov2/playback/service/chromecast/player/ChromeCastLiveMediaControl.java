/*
 * Controls a live station stream on the cast device. start reports BUFFERING, then asks the Tasker
 * to load the station with its image URL. When that load finishes, it builds StationMetaData and
 * passes it to the delegate to play from zero. Receiver callbacks (onPlaying, onIdle, onBuffering,
 * onDisconnect) only set currentState and forward old and new states to the delegate. Seeks are
 * ignored, so a live control never keeps a position.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.StationMetaData;
import uk.co.quarator.cast.CastException2;

class ChromeCastLiveMediaControl implements ChromeCastMediaControl {

    private static final String TAG = ChromeCastLiveMediaControl.class.getName();

    private final CastDevice castDevice;
    private final StationId stationId;
    private final MediaControlDelegate delegate;
    private final Tasker tasker;

    private final PlayableId playableId;

    /**
     * Starts IDLE and changes only through notifyAndUpdateStateChange, so every change reaches the
     * delegate with its previous value.
     */
    private PlaybackState currentState = PlaybackState.IDLE;

    public ChromeCastLiveMediaControl(StationId stationId, CastDevice castDeviceManager, MediaControlDelegate delegate, Tasker tasker){
        this.stationId = stationId;
        playableId = new PlayableId(stationId);
        castDevice = castDeviceManager;
        this.delegate = delegate;
        this.tasker = tasker;
    }

    private void notifyAndUpdateStateChange(PlaybackState newState){
        // The old state is read before it is overwritten so listeners get both sides of the
        // transition, e.g. IDLE then BUFFERING on start.
        PlaybackState oldState = currentState;
        currentState = newState;
        delegate.notifyPlayerStateUpdated(new PlayableId(stationId), currentState, oldState);
    }

    @Override
    public PlayableId getId() {
        return playableId;
    }

    @Override
    public void seekBy(int offset) {
        // NO-OP: a live stream cannot be seeked.

    }

    @Override
    public void seekTo(int to) {
        // NO-OP: a live stream cannot be seeked.
    }

    @Override
    public void start() {
        // BUFFERING is announced at once, before the station load runs, so listeners show progress
        // while metadata is fetched.
        notifyAndUpdateStateChange(PlaybackState.BUFFERING);
        // The callback runs only if the load task delivers a result; the tasker supplied by
        // ChromeCastMediaPlayer attaches a condition that turns false once play or stop is called
        // again.
        tasker.startStationTaskForPlay(stationId, new ServiceTask.WhenFinished<StationWithImageUrl>() {
            @Override
            public void whenFinished(StationWithImageUrl result) {
                try {
                    StationMetaData metaData = new StationMetaData(result);
                    // Live streams always start at Duration.ZERO; there is no stored position to
                    // resume from.
                    delegate.playMedia(metaData, playableId, Duration.ZERO);
                } catch (CastException2 castException2) {
                    // A failed cast call returns the state to IDLE, so listeners are not left
                    // showing BUFFERING.
                    notifyAndUpdateStateChange(PlaybackState.IDLE);
                }
            }
        });
    }

    @Override
    public void stop() {
        try {
            // Stops the receiver rather than pausing it; currentState is not changed here and
            // waits for the player's onIdle callback.
            castDevice.stop();
        } catch (CastException2 castException2) {
            // Ignored: nothing else to do when the cast device fails to stop.
        }
    }

    @Override
    public void onPlaying() {
        notifyAndUpdateStateChange(PlaybackState.PLAYING);
    }

    @Override
    public void onIdle() {
        notifyAndUpdateStateChange(PlaybackState.IDLE);
    }

    @Override
    public void onDisconnect(){
        notifyAndUpdateStateChange(PlaybackState.IDLE);
    }

    @Override
    public void onBuffering() {
        notifyAndUpdateStateChange(PlaybackState.BUFFERING);
    }

    @Override
    public PlaybackState getCurrentState() {
        return currentState;
    }

    /**
     * Implemented by ChromeCastMediaPlayer.StationLoadTasker, which runs the station-with-image
     * task on the player's queue.
     */
    public interface Tasker {
        void startStationTaskForPlay(final StationId stationId, ServiceTask.WhenFinished<StationWithImageUrl> whenFinished);
    }
}
