/*
 * Builds the app's playback stack and exposes it through PlaybackService. The constructor chains a
 * LocalMediaPlayerRouter inside a RetryMediaPlayerWrapper, builds a ChromeCastMediaPlayer, and
 * hands both to one PlaybackManager, which is also registered as a task source with the
 * dispatcher. Start requests are sent to PlayerService with the application context; control and
 * query calls go straight to the manager. Cast controller events reach the manager through the
 * inner listener classes. Remote config updates switch the router between ExoPlayer and the other
 * local player at run time.
 */
package uk.co.quarator.android.iplayerradiov2.playback.player;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigUpdateListener;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigProvider;
import uk.co.quarator.android.iplayerradiov2.application.UserAgentFactory;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.lookup.PositionStoreLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.playback.cache.PlaybackController;
import uk.co.quarator.android.iplayerradiov2.util.ElapsedRealTimeHandler;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopStatsHelper;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopTimer;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.PreferredBitrateProvider;
import uk.co.quarator.android.iplayerradiov2.playback.service.OnDemandVpidMap;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayableProviderFactory;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlaybackManager;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.CastDeviceWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.ChromeCastCustomData;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.ChromeCastMediaPlayer;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer.LocalMediaPlayerRouter;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.playback.widget.WidgetPlaybackUpdater;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.ConnectionListener;
import uk.co.quarator.cast.CastController.MetadataListener;
import uk.co.quarator.cast.CastController.PlaybackCompletedListener;
import uk.co.quarator.cast.CastController.PlaybackFailedListener;
import uk.co.quarator.cast.CastController.StateListener;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.PlayQueueStore;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.RemoteLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ProgrammeLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;

public class AppLevelPlayer implements PlaybackService {
    /**
     * Holds the application context rather than the caller's context, so listeners and services
     * built here can outlive an activity passed in.
     */
    private final Context appContext;
   private ModelServices modelServices;
    private final PlaybackController avStatsWrapper;

    /**
     * Built once in the constructor; every control, query and remote-cast callback in this class
     * routes through it.
     */
    private final PlaybackManager playbackManager;
    private final WidgetPlaybackUpdater widgetPlaybackUpdater;
    /**
     * Kept as a field, not only inside the retry wrapper, so MyConfigUpdateListener can change the
     * ExoPlayer setting on the same instance the manager plays through.
     */
    private final LocalMediaPlayerRouter localMediaPlayerRouter;
    private MediaLoader iprMediaSelector;

    /**
     * Assignment order matters: iprMediaSelector, modelServices and appContext must be set before
     * createChromeCastMediaPlayer and createPlayableProviderFactory run further down, because both
     * read those fields.
     */
    public AppLevelPlayer(Context appContext,
                          CastController castController,
                          PlaybackController avStatsWrapper,
                          MediaLoader iprMediaSelector,
                          ModelServices modelServices,
                          TaskDispatcher tasksQueue) {
        this.iprMediaSelector = iprMediaSelector;
        this.modelServices = modelServices;
        Context applicationContext = appContext.getApplicationContext();
        this.appContext = applicationContext;

        this.avStatsWrapper = avStatsWrapper;
        final TaskDispatcher consumerService = tasksQueue;
        // taskQueue is a field initialiser, so it already exists here even though it is declared
        // below the constructor; the dispatcher then consumes the same buffer that the cast player
        // and provider factory fill.
        consumerService.addSource(taskQueue);
        // One listener per cast event type is registered; each forwards to a private handler or
        // directly to playbackManager.
        castController.addConnectionListener(new MyBBCCastConnectionListener());
        castController.addMetadataListener(new MyMetaDataUpdateListener());
        castController.addStateListener(new MyPlaybackStateListener());
        castController.addPlaybackCompletedListener(new MyPlaybackCompletedListener());
        castController.addPlaybackFailedListener(new MyPlaybackFailureListener());

        ConnectivityChecker preferenceLoader = new ConnectivityChecker(applicationContext);
        // Preferred bitrates are read from the config once, at construction; later config updates
        // only change the ExoPlayer choice, not these bitrates.
        PreferredBitrateProvider preferredBitrateProvider = new PreferredBitrateProvider(preferenceLoader, modelServices.getConfigServices().getConfig().getPreferredBitrates());
        // getUseExoPlayer returns false if remote config has not loaded yet; the listener added
        // below corrects the router once config arrives.
        this.localMediaPlayerRouter = new LocalMediaPlayerRouter(getUseExoPlayer(), applicationContext, getUserAgent(), preferredBitrateProvider);
        // Local player exceptions are passed to avStatsWrapper through StatsExceptionListener
        // rather than surfacing to the manager.
        localMediaPlayerRouter.setOnExceptionListener(new StatsExceptionListener());
        // The manager sees only the retry wrapper, so retries happen beneath it while the router
        // underneath still picks the concrete player.
        RetryMediaPlayerWrapper localMediaPlayer = new RetryMediaPlayerWrapper(localMediaPlayerRouter);
        // These two lookups and the PlaybackManager below receive the constructor's context
        // argument, not the application context stored in the field.
        PlayQueueStore persistableProgrammeStore = ProgrammeLookup.resolveProgramme(appContext);
        PlayQueue persistentPlayQueue = PlayQueueLookup.resolvePlayQueue(appContext);
        ProgrammeServices programmeServices = modelServices.getProgrammeServices();
        PodcastServices podcastServices = modelServices.getPodcastServices();
        ChromeCastMediaPlayer chromeCastMediaPlayer = createChromeCastMediaPlayer(castController);
        PlayableProviderFactory playableProviderFactory = createPlayableProviderFactory();

        OnDemandVpidMap onDemandVpidTypeMap = new OnDemandVpidMap();
        // The manager receives both the local and the cast player plus the shared position store,
        // VPID type map, programme store and persistent queue, and switches between the players as
        // the remote callbacks report attach and detach.
        this.playbackManager = new PlaybackManager(appContext, programmeServices, podcastServices, localMediaPlayer, chromeCastMediaPlayer,
                                                   playableProviderFactory, getPositionStore(), onDemandVpidTypeMap, persistableProgrammeStore, persistentPlayQueue);
        playbackManager.addAutoStopListener(new AutoStopStatsHelper(applicationContext));

        ElapsedRealTimeHandler dateTimeProvider = new ElapsedRealTimeHandler(applicationContext);
        // The timer gets the manager, app state and an elapsed-real-time source; its instance is
        // not stored in this class.
        new AutoStopTimer(playbackManager, AppStateLookup.resolveAppState(applicationContext), dateTimeProvider);

        // Registered on the same ConfigProvider that getUseExoPlayer reads, so each later config
        // update reaches localMediaPlayerRouter.
        RemoteLookup.resolveRemote(applicationContext).addListener(new MyConfigUpdateListener());
        widgetPlaybackUpdater = new WidgetPlaybackUpdater(appContext);
        // The first state argument is the state entered (PlaybackManager passes new, then old):
        // entering BUFFERING shows the widget's Stop, entering IDLE its Play. Other transitions
        // leave the widget unchanged.
        playbackManager.addPlaybackListener(new PlaybackListenerAdaptor() {
            @Override public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState, PlaybackState oldState) {
                switch (newState) {
                    case BUFFERING:
                        widgetPlaybackUpdater.updateWidgetOnPlaybackStart(playableId.stringValue());
                        break;
                    case IDLE:
                        widgetPlaybackUpdater.updateWidgetOnPlaybackStop(playableId.stringValue());
                        break;
                }
            }
        });
   }

    /**
     * Shared buffer: the TaskDispatcher drains it while the cast player and the playable provider
     * factory add work to it.
     */
    private final TaskBuffer taskQueue = new TaskBuffer();

    /**
     * Creates the factory that resolves what the manager plays, from station services, downloads,
     * podcast services and the media selector, with work queued on taskQueue.
     */
    private PlayableProviderFactory createPlayableProviderFactory() {
        PodcastServices podcastServices = modelServices.getPodcastServices();
        StationsServices stationsServicesMetadataService = modelServices.getStationsServices();
        DownloadManager downloadManager = DownloadsLookup.resolveDownloads(appContext);
        return new PlayableProviderFactory(stationsServicesMetadataService, taskQueue, downloadManager, podcastServices, iprMediaSelector);
    }

    /**
     * Wraps the cast controller in a CastDeviceWrapper so the cast player can look up station,
     * programme and podcast metadata and queue its work on taskQueue.
     */
    private ChromeCastMediaPlayer createChromeCastMediaPlayer(CastController castController) {
        StationsServices stationsServicesMetadataService = modelServices.getStationsServices();
        ProgrammeServices programmeServices = modelServices.getProgrammeServices();
        PodcastServices podcastServices = modelServices.getPodcastServices();
        CastDeviceWrapper castingDevice = new CastDeviceWrapper(castController, appContext);
        ChromeCastMediaPlayer chromeCastMediaPlayer = new ChromeCastMediaPlayer(
                castingDevice,
                stationsServicesMetadataService, programmeServices, podcastServices,
                taskQueue);
        return chromeCastMediaPlayer;
    }

    /**
     * A cast connection attaches the remote player in the manager; the disconnect handler below
     * detaches it.
     */
    private void onChromeCastConnected() {playbackManager.onRemotePlayerAttached();}

    /**
     * Turns cast metadata into a Playable and starts PlayerService in the foreground with a
     * startup intent for its kind. The kinds are checked in order podcast, live, on demand, so a
     * podcast that also reports live takes the podcast branch. For a live station the intent
     * carries only the station id string; for on demand it carries the programme and version id
     * strings.
     */
    private void onChromeCastMetaDataUpdated(final BBCCastMetadata castMetadata) {
        Playable playable = createPlayable(castMetadata);

        Intent castIntent = null;

        if (playable.isPodcast()) {
            // The podcast series id comes from the cast custom data, not from the Playable.
            String programmeId = ChromeCastCustomData.getPodcastSeriesId(castMetadata);
            castIntent = PlayerService.createRemoteStartupIntentPodcast(appContext, programmeId, playable.getPodcastId());
        } else if (playable.isLive()) {
            castIntent = PlayerService.createRemoteStartupIntentLive(appContext, playable.getStationId().stringValue());
        } else if (playable.isOnDemand()) {
            String programmeId = playable.getProgrammeId().stringValue();
            String versionId = playable.getProgrammeVersionId().stringValue();
            castIntent = PlayerService.createRemoteStartupIntentOnDemand(appContext, programmeId, versionId);

        }
        ContextCompat.startForegroundService(appContext, castIntent);
    }

    /**
     * Empty metadata from the cast device leads to no action here.
     */
    private void onChromeCastMetaDataCleared() {
    }

    /**
     * Combines the cast media id with the custom data payload to rebuild the app's Playable model.
     */
    private Playable createPlayable(final BBCCastMetadata mediaMetadata) {
        return ChromeCastCustomData.createPlayable(mediaMetadata.getMediaId(), mediaMetadata.getCustomData());
    }

    private void onChromeCastDisconnected() {playbackManager.onRemotePlayerDetached();}

    private void onChromeCastPlaybackCompleted() {playbackManager.onRemotePlayerPlaybackCompleted();}

    /**
     * Each play request is sent through a PlayerService static helper with the application context
     * instead of calling the manager directly.
     */
    @Override
    public void playLiveStationAlarm(StationId stationId) { PlayerService.playLiveStationAlarm(appContext, stationId); }

    @Override
    public void playLiveStation(StationId stationId) { PlayerService.playLiveStation(appContext, stationId); }

    @Override
    public void playOnDemand(TlecId tlecId, ProgrammeId programmeId, ProgrammeVersionId versionId, boolean startPaused) { PlayerService.playOnDemand(appContext, tlecId, programmeId, versionId, startPaused); }

    @Override
    public void playPodcast(String podcastEpisodeId) { PlayerService.playPodcast(appContext, podcastEpisodeId); }

    @Override
    public void playVideoRemotely(ProgrammeId programmeId, ProgrammeVersionId versionId) { PlayerService.playVideoRemotely(appContext, programmeId, versionId); }

    /**
     * From here on, control and query calls pass straight through to playbackManager with no state
     * kept in this class.
     */
    @Override
    public void stopAndClearNotification() { playbackManager.stopAllMediaAndClearNotification(); }

    @Override
    public void playCurrentQueue() { PlayerService.playCurrentQueue(appContext); }

    @Override
    public void setAutoStopAt(long stopTimestamp) { playbackManager.setAutoStopAt(stopTimestamp); }

    @Override
    public void cancelAutoStop() { playbackManager.cancelAutoStop(); }

    @Override
    public void moveToNextItemInQueue() { playbackManager.moveToNextItemInQueue(); }

    @Override
    public void moveToPreviousItemInQueue() { playbackManager.moveToPreviousItemInQueue(); }

    @Override
    public void addPlaybackListener(PlaybackListener playbackListener) { playbackManager.addPlaybackListener(playbackListener); }

    @Override
    public void removePlaybackListener(PlaybackListener playbackListener) { playbackManager.removePlaybackListener(playbackListener); }

    @Override
    public void addAutoStopListener(AutoStopListener autoStopListener) { playbackManager.addAutoStopListener(autoStopListener); }

    @Override
    public void removeAutoStopListener(AutoStopListener autoStopListener) { playbackManager.removeAutoStopListener(autoStopListener); }

    @Override
    public void seekTo(long position) { playbackManager.seekTo(position); }

    /**
     * The millisecond offset is relative to the current position; the manager clamps or handles
     * limits, not this class.
     */
    @Override
    public void seekForwardFromCurrentPosition(int milliseconds) { playbackManager.seekForwardFromCurrentPosition(milliseconds); }

    @Override
    public void seekBackFromCurrentPosition(int milliseconds) { playbackManager.seekBackFromCurrentPosition(milliseconds); }

    @Override
    public void setMediaPlayerVolume(float volume) { playbackManager.setMediaPlayerVolume(volume); }

    @Override
    public void setMusicStreamVolume(int volumeLevel) { playbackManager.setMusicStreamVolume(volumeLevel); }

    @Override
    public Playable getCurrentPlayingItem() { return playbackManager.getCurrentPlayingItem(); }

    @Override
    public Progress getProgress(final ProgrammeId programmeId) { return playbackManager.getProgress(programmeId); }

    @Override
    public Progress getProgress(final String mediaId) { return playbackManager.getProgress(mediaId); }

    @Override
    public int getLastStoredPosition(PlayableId playableId) { return playbackManager.getLastStoredPosition(playableId); }

    @Override
    public PlayQueue getQueue() { return playbackManager.getQueue(); }

    @Override
    public PlayQueueType getQueueType() { return playbackManager.getQueueType(); }

    @Override
    public int getMusicStreamVolume() { return playbackManager.getMusicStreamVolume(); }

    @Override
    public int getMaxMusicStreamVolume() { return playbackManager.getMaxMusicStreamVolume(); }

    @Override
    public PlaybackState getPlaybackState() { return playbackManager.getPlaybackState(); }

    @Override
    public boolean isPlaying() { return playbackManager.isPlaying(); }

    /**
     * Hands out the manager itself, so callers can reach operations beyond the PlaybackService
     * interface.
     */
    @Override
    public PlaybackManager getManager() { return playbackManager; }

    private String getUserAgent() {
        return UserAgentFactory.getUserAgent(appContext);
    }

    /**
     * Until remote config has loaded, false is returned, so the router starts with its
     * non-ExoPlayer choice.
     */
    private boolean getUseExoPlayer() {
        ConfigProvider configProvider = RemoteLookup.resolveRemote(appContext);
        if (configProvider.isLoaded()) {
            return configProvider.getConfig().shouldUseExoPlayer();
        }
        return false;
    }

    /**
     * Resolved through the lookup on each call; the constructor calls it once and passes the
     * result to the manager.
     */
    private MediaPlaybackPositionStore getPositionStore() {
        return PositionStoreLookup.resolvePositionStore(appContext);
    }

    /**
     * Applies only the ExoPlayer flag from each new config to the router; bitrate settings are
     * left as they were at construction.
     */
    private class MyConfigUpdateListener implements ConfigUpdateListener {
        @Override public void onConfigUpdate(Config config) {
            localMediaPlayerRouter.setUseExoPlayer(config.shouldUseExoPlayer());
        }
    }

    private class MyBBCCastConnectionListener implements ConnectionListener {
        @Override public void onConnected() { onChromeCastConnected(); }

        @Override public void onDisconnected() { onChromeCastDisconnected(); }
    }

    /**
     * Receives the router's message and exception and queues them unchanged as an error in the
     * playback stats controller.
     */
    private class StatsExceptionListener implements LocalMediaPlayerRouter.OnExceptionListener {
        @Override
        public void onException(String s, Exception e) {
            avStatsWrapper.queueError(s, e);
        }
    }

    private class MyMetaDataUpdateListener implements MetadataListener {
        @Override
        public void onMetaDataUpdated(BBCCastMetadata castMetadata) { onChromeCastMetaDataUpdated(castMetadata); }

        @Override public void onMetaDataUpdatedEmpty() {
            onChromeCastMetaDataCleared();
        }
    }

    /**
     * The manager is told about the failure before the short toast using R.string.unable_to_cast
     * is shown on the application context.
     */
    private class MyPlaybackFailureListener implements PlaybackFailedListener {
        @Override public void onPlaybackFailed() {
            playbackManager.onRemotePlaybackFailed();
            Context context = appContext;
            Toast.makeText(context, R.string.unable_to_cast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps each cast device state onto the matching remote-player call on the manager.
     */
    private class MyPlaybackStateListener implements StateListener {
        @Override public void onBuffering() { playbackManager.onRemotePlayerBuffering(); }

        @Override public void onPlaying() { playbackManager.onRemotePlayerPlaying(); }

        @Override public void onIdle() { playbackManager.onRemotePlayerIdle(); }

        // A pause on the cast device is reported to the manager as idle
        @Override
        public void onPaused() { playbackManager.onRemotePlayerIdle(); }
    }

    /**
     * Completion on the cast device goes through onChromeCastPlaybackCompleted, which tells the
     * manager the remote playback finished.
     */
    private class MyPlaybackCompletedListener implements PlaybackCompletedListener {
        @Override
        public void onPlaybackCompleted() {
            onChromeCastPlaybackCompleted();
        }
    }
}
