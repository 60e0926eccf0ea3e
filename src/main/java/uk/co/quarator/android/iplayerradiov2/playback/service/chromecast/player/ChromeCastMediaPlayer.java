/*
 * Keeps one current ChromeCastMediaControl, live or on-demand, built from each Playable, and
 * forwards play, stop and seek commands to it. Receiver callbacks reach that control only when
 * remotePlayableId, which playMedia and updateMediaControlWithPlayable set, equals the control's
 * id. The controls call back through MyMediaControlDelegate to load media and to fan events out to
 * listeners. Each metadata load task checks a startMarker captured when the task starts, and play
 * or stop bumps that marker so older loads are abandoned. The isLoading flag turns receiver IDLE
 * reports during a load into BUFFERING.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.RemoteMediaPlayer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;

/**
 * The ChromeCastMediaPlayer controls the cast device to playback media. The streams
 * themselves are played back on the cast device instead of locally. The player also requests
 * the metadata that is required when interacting with a cast device, such as images.
 *
 * Registered listeners are informed of state changes.
 */

public final class ChromeCastMediaPlayer implements RemoteMediaPlayer {
    private final static String TAG = ChromeCastMediaPlayer.class.getName();

    private final StationLoadTasker stationLoadTasker;
    private final TaskQueue queue;

    /**
     * Gives the controls access to this player's private playMedia and notification methods
     * without exposing them publicly.
     */
    private final MediaControlDelegate mediaControlDelegate = new MyMediaControlDelegate();
    private final ProgrammeLoadTasker programmeLoadTasker;
    private final PodcastLoadTasker podcastLoadTasker;

    private final StationsServices stationServices;
    private final ProgrammeServices programmeServices;
    private final PodcastServices podcastServices;

    private final CastDevice castDeviceManager;
    /**
     * setPlaybackEventListener only appends, so a listener added twice is notified twice; none are
     * ever removed.
     */
    private List<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Starts as the shared null control, so commands before setPlayable do nothing and getState
     * reports IDLE.
     */
    private ChromeCastMediaControl mediaControl = NULL_MEDIA_CONTROL;

    /**
     * Incremented by play and stop; load tasks compare it with the value they captured to tell
     * whether they are stale.
     */
    private int startMarker = 0;
    /**
     * Id of the playable last loaded onto the receiver; receiver callbacks for any other id are
     * ignored.
     */
    private PlayableId remotePlayableId = PlayableId.NULL;
    /**
     * Set by play and onBuffering, cleared by onPlaying and onRemotePlaybackFailed; read only by
     * onIdleReceived.
     */
    boolean isLoading = false;

    /**
     * Creates an ChromeCastMediaPlayer instance.
     * @param castDeviceManager         A reference to the cast device manager.
     * @param stationServices           A reference to station services. This is required to get station meta data.
     * @param programmeServices         A reference to programme services. This is required to get programme meta data.
     * @param podcastServices         A reference to podcast services. This is required to get podcast episode meta data.
     * @param queue     Task queue for running ServiceTasks.
     */
    public ChromeCastMediaPlayer(CastDevice castDeviceManager,
                                 StationsServices stationServices,
                                 ProgrammeServices programmeServices,
                                 PodcastServices podcastServices,
                                 TaskQueue queue) {
        this.castDeviceManager = castDeviceManager;
        stationLoadTasker = new StationLoadTasker();
        programmeLoadTasker = new ProgrammeLoadTasker();
        podcastLoadTasker = new PodcastLoadTasker();
        this.stationServices = stationServices;
        this.programmeServices = programmeServices;
        this.podcastServices = podcastServices;
        this.queue = queue;
    }

    private class StationLoadTasker implements ChromeCastLiveMediaControl.Tasker {
        @Override
        public void startStationTaskForPlay(final StationId stationId, ServiceTask.WhenFinished<StationWithImageUrl> whenFinished){
            stationServices.createStationWithImageUrlTask(StationImageType.CIRCULAR_COLOUR, stationId, queue).
                    whenFinished(whenFinished).
                    onException(notifyError(new PlayableId(stationId))).
                    doWhile(startMarkerHasNotChanged()).
                    start();
        }
    }

    private class ProgrammeLoadTasker implements ProgrammeLoader.Tasker {
        @Override
        public void startProgrammeLoadTask(final ProgrammeId programmeId, ServiceTask.WhenFinished<ProgrammeWithImageUrls> whenFinished) {
            programmeServices.createProgrammeWithImageUrlTask(programmeId, queue).
                    whenFinished(whenFinished).
                    onException(notifyError(new PlayableId(programmeId))).
                    doWhile(startMarkerHasNotChanged()).
                    start();
        }
    }

    private class PodcastLoadTasker implements PodcastLoader.Tasker {
        @Override
        public void startLoadTask(String episodeId, ServiceTask.WhenFinished<PodcastEpisodeWithImageUrls> whenFinished) {
            podcastServices.createPodcastEpisodeWithImageUrlsTask(episodeId, queue).
                    whenFinished(whenFinished).
                    onException(notifyError(new PlayableId(episodeId))).
                    doWhile(startMarkerHasNotChanged()).
                    start();
        }
    }

    private class MyMediaControlDelegate implements MediaControlDelegate {
        @Override
        public void playMedia(BBCCastMetadata castMetadata, PlayableId playable, Duration startPosition) throws CastException2 {
            ChromeCastMediaPlayer.this.playMedia(castMetadata, playable, startPosition);
        }

        @Override
        public void notifyPlayerStateUpdated(PlayableId playable, PlaybackState newState, PlaybackState oldState) {
            ChromeCastMediaPlayer.this.notifyPlayerStateUpdated(playable, newState, oldState);
        }

        @Override
        public void notifyPositionUpdate(PlayableId playableId, int currentPosition, int currentDuration) {
            ChromeCastMediaPlayer.this.notifyPositionUpdate(playableId, currentPosition, currentDuration);
        }
    }

    private void notifyPositionUpdate(PlayableId playableId, int currentPosition, int currentDuration) {
        for (PlaybackListener eventListener: listeners) {
            eventListener.onPositionUpdate(playableId, currentPosition, currentDuration);
        }
    }

    @Override
    public void play() {
        // The marker is bumped before start so the new load captures the new value and any earlier
        // load goes stale; for example, 3 becomes 4 and the new task checks for 4.
        invalidateOnGoingStartTasks();
        mediaControl.start();
        // Set after start returns, so a synchronous failure inside start still leaves isLoading
        // true until onPlaying or onRemotePlaybackFailed.
        isLoading = true;
    }

    @Override
    public void seekBy(PlayableId playableId, int offset) {
        mediaControl.seekBy(offset);
    }

    @Override
    public void resetPosition() {
        // On an idle on-demand control this resets the stored start position to 0; live controls
        // ignore it.
        mediaControl.seekTo(0);
    }

    @Override
    public void stop() {
        // Pending loads are made stale before the device is told to stop, so a late metadata
        // result cannot start playback again.
        invalidateOnGoingStartTasks();
        mediaControl.stop();
    }

    @Override
    public void setPlaybackEventListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void seekTo(PlayableId playableId, int positionInMillis) {
        mediaControl.seekTo(positionInMillis);
    }

    @Override
    public void setPlayable(Playable playable) {
        // The outgoing control is told onIdle first, so it reports IDLE and stops any position
        // polling before it is replaced.
        mediaControl.onIdle();
        ChromeCastMediaControl mediaControl = getChromeCastMediaControl(playable);
        // remotePlayableId is left unchanged, so receiver callbacks stay ignored for the new
        // control until playMedia loads it.
        this.mediaControl = mediaControl;
    }

    @Override
    public void onRemotePlaybackFailed() {
        // Clearing the flag makes the next receiver IDLE report as IDLE instead of BUFFERING.
        isLoading = false;
    }

    @Override
    public void remotePlayableUpdatedWithPodcast(final Playable playable, final String seriesId) {
        // The control is built only after the episode task, which falls back to the series id,
        // finishes; the episode value itself is not used to build it.
        podcastServices.createPodcastEpisodeTaskWithSeriesIdBackup(playable.getPodcastId(), seriesId, queue).
        whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode podcastEpisode) {
                PodcastLoader loader = new PodcastLoader(playable.getPodcastId(), podcastLoadTasker);
                ChromeCastMediaControl mediaControl = new ChromeCastOnDemandMediaControl(playable, castDeviceManager, mediaControlDelegate, loader);
                updateMediaControlWithPlayable(mediaControl);
            }
        }).start();
    }

    private void updateMediaControlWithPlayable(ChromeCastMediaControl mediaControl){
        // The old control is idled before the swap, the remote id is pointed at the new control so
        // callbacks reach it, and its state is then synced from the device.
        this.mediaControl.onIdle();
        remotePlayableId = mediaControl.getId();
        this.mediaControl = mediaControl;
        informPlayableOfChromeCastPlaybackState();
    }

    @Override
    public void remotePlayableUpdated(Playable playable){

        // Podcast playables must go through remotePlayableUpdatedWithPodcast, which needs the
        // series id.
        if(playable.isPodcast()){
            throw new IllegalArgumentException("Playable is podcast! Series ID is required.");
        }

        ChromeCastMediaControl mediaControlForPlayable = getChromeCastMediaControl(playable);
        updateMediaControlWithPlayable(mediaControlForPlayable);
    }

    private ChromeCastMediaControl getChromeCastMediaControl(Playable playable) {
        // Live playables get a station-backed control; all others get an on-demand control whose
        // loader depends on isPodcast.
        if (playable.isLive()) {
            return new ChromeCastLiveMediaControl(playable.getStationId(), castDeviceManager, mediaControlDelegate, stationLoadTasker);
        }

        else {
            OnDemandLoader loader = getOnDemandLoader(playable, playable.isPodcast());
            return new ChromeCastOnDemandMediaControl(playable, castDeviceManager, mediaControlDelegate, loader);
        }

    }

    private void informPlayableOfChromeCastPlaybackState() {
        // Reads the device state directly, so a newly installed control starts from what the
        // receiver is doing now.
        PlaybackState state = castDeviceManager.getPlaybackState();
        switch (state) {
            case IDLE:
                // IDLE is routed through onIdleReceived, so a load still in progress shows as
                // BUFFERING; states other than the three listed leave the control unchanged.
                onIdleReceived();
                break;
            case BUFFERING:
                mediaControl.onBuffering();
                break;
            case PLAYING:
                mediaControl.onPlaying();
                break;
            default:
                break;
        }
    }

    private void notifyError(PlayableId playableId, PlaybackListener.ErrorReason reason){
        for (PlaybackListener eventListener: listeners) {
            eventListener.onPlaybackError(playableId, reason);
        }
    }

    private OnDemandLoader getOnDemandLoader(Playable playable, boolean isPodcast){
        // Podcasts load by podcast id and programmes by programme id; each loader gets the
        // matching tasker from this player.
        return isPodcast ? new PodcastLoader(playable.getPodcastId(), podcastLoadTasker) :
                new ProgrammeLoader(playable.getProgrammeId(), programmeLoadTasker);
    }

    @Override
    public PlaybackState getState() {
        return mediaControl.getCurrentState();
    }

    @Override
    public boolean isPlaying() {
        // True for any state other than IDLE, so BUFFERING also counts as playing.
        return mediaControl.getCurrentState() != PlaybackState.IDLE;
    }

    private void invalidateOnGoingStartTasks(){
        // Only equality is ever checked against this value, so wrapping past Integer.MAX_VALUE
        // still makes older tasks stale.
        startMarker++;
    }


    private void playMedia(BBCCastMetadata castMetadata, PlayableId playable, Duration startPosition) throws CastException2 {
        // When loadMedia returns false, the receiver is asked to seek to the same position and
        // play.
        if (!castDeviceManager.loadMedia(castMetadata, startPosition)) {
            castDeviceManager.seekToAndPlay(startPosition);
        }

        // Set only if neither cast call threw, so a failed load leaves callbacks routed to the
        // previous remote playable.
        remotePlayableId = playable;
    }

    private void notifyPlayerStateUpdated(PlayableId playable, PlaybackState newState, PlaybackState oldState) {
        for (PlaybackListener eventListener: listeners) {
            eventListener.onPlayerStateUpdated(playable, newState, oldState);
        }
    }

    @Override
    public void onReceiverDisconnected() {
        // Not guarded by the remote id check: any disconnect idles the current control.
        mediaControl.onDisconnect();
    }

    @Override
    public void onReceiverAttached() {
    }

    @Override
    public void onBuffering() {
        // Set even when the buffering belongs to a different playable, which affects how the next
        // matching IDLE is reported.
        isLoading = true;

        if(mediaIsLoadedOnRemotePlayer()){
            mediaControl.onBuffering();
        }
    }

    @Override
    public void onPlaying() {
        isLoading = false;

        if(mediaIsLoadedOnRemotePlayer()){
            mediaControl.onPlaying();
        }
    }

    @Override
    public void onIdle() {
        if(mediaIsLoadedOnRemotePlayer()){
            onIdleReceived();
        }
    }

    private void onIdleReceived() {
        // For example, after play sets isLoading and the receiver reports IDLE before PLAYING, the
        // control shows BUFFERING; once onPlaying clears the flag, a later IDLE shows as IDLE.
        if (isLoading) {
            mediaControl.onBuffering();
        }
        else {
            mediaControl.onIdle();
        }
    }

    @Override
    public void setVolume(float volume) {

        //NO-OP
    }

    @Override
    public void onPlaybackCompleted() {
        // Completion is announced only if the current control is PLAYING, so a completion after an
        // idle or buffering report is not passed on.
        if(getState() == PlaybackState.PLAYING) {
            for (PlaybackListener listener : listeners) {
                listener.onPlaybackComplete(mediaControl.getId());
            }
        }
    }

    private boolean mediaIsLoadedOnRemotePlayer() {
        return remotePlayableId.equals(mediaControl.getId());

    }

    private ServiceTask.Condition startMarkerHasNotChanged() {
        // The marker is copied when the condition is made, while the returned condition reads the
        // live field each time it is asked.
        final int initialStartMarker = startMarker;
        return new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return startMarker == initialStartMarker;
            }
        };
    }

    private ServiceTask.OnException notifyError(final PlayableId playableId){
        return new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                // Every task exception is reported as ErrorReason.OTHER for the playable the task
                // was loading.
                notifyError(playableId, PlaybackListener.ErrorReason.OTHER);
            }
        };
    }

    /**
     * One stateless instance is shared by all players as the "no playable" control.
     */
    public static final NullChromeCastMediaControl NULL_MEDIA_CONTROL = new NullChromeCastMediaControl();
}
