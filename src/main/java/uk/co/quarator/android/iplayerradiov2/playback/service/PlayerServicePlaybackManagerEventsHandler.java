/*
 * Forwards playback-manager events to the PlayerService's lock screen controller, notification
 * state, stats wrapper, widget updates and the live helpers, reaching those through the service's
 * package-visible fields. The onPlay…Called callbacks record the requested broadcast mode and its
 * id. onMediaPlaybackStarting later reads that mode to pick which content accessor to notify and
 * whether to start the live helpers. For the right id to be used, the matching play call must come
 * before the starting event.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.a.c.aj;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.BroadcastMode;

public final class PlayerServicePlaybackManagerEventsHandler implements PlaybackManager.PlaybackManagerListener {

    private final PlayerService playbackService;
    /**
     * Defaults to LIVE. A starting event that arrives before any play call therefore takes the
     * live branch with a null stationId.
     */
    private BroadcastMode broadcastMode = BroadcastMode.LIVE;
    /**
     * Each id is overwritten only by its own play call, so switching modes leaves the others
     * holding stale values. Only the id that matches broadcastMode is read.
     */
    private String stationId;
    private String programmeId;
    private String podcastId;

    PlayerServicePlaybackManagerEventsHandler(PlayerService playbackService) {
        this.playbackService = playbackService;
    }

    @Override
    public void onMediaPlaybackStarting(String playableId, aj playbackState, int startPosition) {
        playbackService.lockScreenController.onBuffering();

        playbackService.notificationStateWrapper.setPlaybackState(playbackState);
        // Integer division truncates, so a startPosition of 2999 is passed as 2.
        playbackService.avStatsWrapper.a(playableId, startPosition / 1000);
        playbackService.updateWidgetOnPlaybackStart(playableId);
        // Only the live branch starts the live-programme and now-playing helpers. The on-demand
        // and podcast branches only inform the content accessor of their id.
        switch (broadcastMode) {
            case LIVE:
                playbackService.notificationAndLockScreenContentAccessor.onLiveStationPlaybackStarting(stationId);
                startLiveHelpers(stationId);
                break;
            case ON_DEMAND:
                playbackService.notificationAndLockScreenContentAccessor.onOnDemandPlaybackStarting(programmeId);
                break;
            case PODCAST:
                playbackService.notificationAndLockScreenContentAccessor.onPodcastPlaybackStarting(podcastId);
                break;
        }
    }

    private void startLiveHelpers(String mediaId) {
        playbackService.liveProgrammeUpdateServiceHelper.onLiveStationPlaybackStarted(mediaId);
        playbackService.nowPlayingTrackServiceHelper.onLiveStationPlaybackStarted(mediaId);
    }

    @Override
    public void onMediaPlaybackStarted(String playableId, aj playbackState, int endPosition) {
        playbackService.lockScreenController.onPlaying();

        playbackService.notificationStateWrapper.setPlaybackState(playbackState);
        // The same truncating division is applied to endPosition, so 61500 gives 61.
        playbackService.avStatsWrapper.b(playableId, endPosition / 1000);
    }

    @Override
    public void onMediaPlaybackStopped(String playableId, aj playbackState) {
        // The stopped event goes to both live helpers whatever the current broadcastMode is, using
        // the playable id rather than the stored station id.
        playbackService.notificationAndLockScreenContentAccessor.onPlaybackStopped(playableId);
        playbackService.liveProgrammeUpdateServiceHelper.onPlaybackStopped(playableId);
        playbackService.nowPlayingTrackServiceHelper.onPlaybackStopped(playableId);

        playbackService.lockScreenController.onIdle();

        playbackService.notificationStateWrapper.setPlaybackState(playbackState);
        playbackService.avStatsWrapper.a(playableId);
        playbackService.updateWidgetOnPlaybackStop(playableId);
    }

    @Override
    public void onPlayLiveStationCalled(String stationId) {
        broadcastMode = BroadcastMode.LIVE;
        this.stationId = stationId;
        playbackService.avStatsWrapper.c(stationId);
    }

    @Override
    public void onPlayOnDemandCalled(String programmeId, String guidanceWarning) {
        broadcastMode = BroadcastMode.ON_DEMAND;
        this.programmeId = programmeId;
        playbackService.avStatsWrapper.a(programmeId, guidanceWarning);
    }

    /**
     * Unlike the live and on-demand calls, a podcast request only records the mode and id and
     * passes nothing to avStatsWrapper.
     */
    @Override
    public void onPlayPodcastCalled(String podcastId) {
        broadcastMode = BroadcastMode.PODCAST;
        this.podcastId = podcastId;
    }

    @Override
    public void onSeekCalled(int startPosition) {
        // Seek positions are forwarded unchanged, without the division applied to the start and
        // end positions.
        playbackService.avStatsWrapper.a(startPosition);
    }

    @Override
    public void onMediaPositionAndDurationUpdated(String playableItemId, int currentPositionMilliseconds, int durationMilliseconds) {
        playbackService.avStatsWrapper.a(playableItemId, currentPositionMilliseconds, durationMilliseconds);
    }

    @Override
    public void onMediaPlaybackComplete(String playableItemId) {
        playbackService.avStatsWrapper.b(playableItemId);

        playbackService.notificationStateWrapper.onPlaybackComplete();
    }

}
