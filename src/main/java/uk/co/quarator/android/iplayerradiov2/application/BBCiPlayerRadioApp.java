/*
 * Application subclass that builds and holds the app-wide object graph. onCreate builds everything
 * that works without config: settings, stores, data access, model services and the alarm
 * scheduler. It then calls initPlaybackServices only when config is already present; otherwise
 * that call is left to other code once config loads. initPlaybackServices builds the
 * config-dependent objects: cast, sign-in, MSI, downloads, updaters, analytics and the player.
 * Data-access status events are turned into StatusInfo for registered StatusListeners and also
 * sent as a broadcast. Config updates are copied into the stats echo settings.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import bbc.co.uk.cast.CastInit;
import uk.co.quarator.android.media.LogFlags;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.playback.cache.PlaybackController;
import uk.co.quarator.android.iplayerradiov2.analytics.PlayerAnalytics;
import uk.co.quarator.android.iplayerradiov2.analytics.SharedPrefsStatsConfigStore;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigProvider;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigStore;
import uk.co.quarator.android.iplayerradiov2.application.config.ConfigUpdateListener;
import uk.co.quarator.android.iplayerradiov2.application.debug.DebugOverrideReceiver;
import uk.co.quarator.android.iplayerradiov2.application.debug.DeepLinkHandler;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeController;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsController;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.rms.AddTrackFeedManager;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.TrackFeedSubmitter;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiAction;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiDismissPolicy;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiStateTracker;
import uk.co.quarator.android.iplayerradiov2.application.msi.SignInPolicy;
import uk.co.quarator.android.iplayerradiov2.application.msi.SignInPolicyImpl;
import uk.co.quarator.android.iplayerradiov2.application.msi.StopPlaybackAction;
import uk.co.quarator.android.iplayerradiov2.application.startup.DrmKeyLoader;
import uk.co.quarator.android.iplayerradiov2.application.location.LocationPermissionManager;
import uk.co.quarator.android.iplayerradiov2.application.downloads.DownloadQueueProcessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnknownDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.MsiConfig;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Status;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManagerImpl;
import uk.co.quarator.android.iplayerradiov2.downloads.events.LazyDownloadManager;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier;
import uk.co.quarator.android.iplayerradiov2.id.SignInAnalytics;
import uk.co.quarator.android.iplayerradiov2.id.SignInPresenter;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateSelector;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaSelectorFactory;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.android.iplayerradiov2.modelServices.BasicProgrammeServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdaterImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationsServiceImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.NowPlayingTrackUpdaterImpl;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.player.AppLevelPlayer;
import uk.co.quarator.android.iplayerradiov2.playback.postiondatabase.InMemoryPlaybackPositionStore;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.CachedEpisodeLookup;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.PlayQueueStore;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.SharedPreferencesPlayQueueStore;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.ui.common.LruBitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.util.BitmapDecoder;
import uk.co.quarator.android.iplayerradiov2.util.DebugUtils;
import uk.co.quarator.android.iplayerradiov2.util.ElapsedRealTimeHandler;
import uk.co.quarator.android.iplayerradiov2.util.HandlerScheduler;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.SystemTimeSource;

public final class BBCiPlayerRadioApp extends Application {
    /**
     * One cookie store for the whole process, shared through installCookieHandler.
     */
    private static CookieManager cookieManager = new CookieManager();
    private MediaPlaybackPositionStore playbackPositionStore;
    private List<StatusListener> statusListeners;

    private SignInPolicy msiController;
    /**
     * Stays NO_OP until initPlaybackServices replaces it with a StopPlaybackAction.
     */
    private MsiAction playerState = MsiAction.NO_OP;
    /**
     * Set by initPlaybackServices so that the config-dependent graph is built at most once.
     */
    private boolean initialized;

    static {
        // Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Runs once when the class loads, before onCreate or any activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SeekPositionHolder seekHolder;

    private CachedEpisodeLookup sessionManager;
    /**
     * Starts as PlaybackService.NULL, so playbackServiceFrom never returns null before
     * initPlaybackServices has built the real player.
     */
    private PlaybackService playbackService = PlaybackService.NULL;
    private FeedManager dataAccessLayer;
    private LocationPermissionManager appUpdateChecker;

    private LiveProgrammeUpdater liveUpdater;
    private NowPlayingTrackUpdaterImpl trackUpdater;

    private PlayQueueStore queueSource;
    private PlayQueue playQueue;

    private MsiManager launchController;

    private MyLocalStationService myLocalStations;

    private FollowsController signInCallbacks;
    private FavouriteProgrammeController signOutCallbacks;
    private TrackFeedSubmitter mediaActions;

    private ConfigStore configUpdates;

    private CastController castSession;

    private AlarmScheduler alarmScheduler;

    private ModelServicesImpl modelServices;
    /**
     * Starts as DownloadManager.EMPTY and is replaced by the lazy manager in initPlaybackServices.
     */
    private DownloadManager downloadManager = DownloadManager.EMPTY;
    private DownloadQueue signInManager;
    private IdentityManager analyticsConfigurator;

    private SharedPrefsStatsConfigStore statsConfigProvider;
    private TaskBuffer eventLogger;
    private TaskDispatcher eventBus;

    private StatsReporter statsManager;
    private PlayerAnalytics sessionMonitor;
    private PlaybackController playerStats;

    private DeepLinkHandler debugIntents;
    private LruBitmapCache uiNotifier;

    private BitrateSelector castStatus;

    /**
     * Replaces the process-wide default only when it is not already this cookie store, so repeated
     * calls change nothing.
     */
    public static void installCookieHandler() {
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Relies on the application context being this class, otherwise the cast throws
     * ClassCastException. It returns PlaybackService.NULL until initPlaybackServices has run.
     */
    public static PlaybackService playbackServiceFrom(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).playbackService;
    }

    @Override public void onCreate() {
        super.onCreate();

        // Installed before any data-access object below is created.
        installCookieHandler();
        initLogging();
        BitmapDecoder.setUiThread();

        // Must exist before createDataAccess registers the status callback that walks this list.
        statusListeners = new ArrayList<>();

        configUpdates = new ConfigStore();

        // Position store work gets its own single background thread, so its tasks run one at a
        // time.
        playbackPositionStore = new InMemoryPlaybackPositionStore(this, Executors.newSingleThreadExecutor());

        eventBus = new TaskDispatcher();
        uiNotifier = new LruBitmapCache(this);

        queueSource = new SharedPreferencesPlayQueueStore(this);

        seekHolder = new SeekPositionHolder();

        dataStore = new ClientProvider(this);
        // The queue is read from the store once, at startup.
        playQueue = queueSource.getPlayQueue();

        // A single preferences file backs both AppSettings and the stats config store.
        SharedPreferences preferences = getSharedPreferences(ClassNames.settingsClassName(), Context.MODE_PRIVATE);
        statsConfigProvider = new SharedPrefsStatsConfigStore(getApplicationContext(), preferences);

        // Both providers read modelServices when called, and it is only assigned later in
        // onCreate. They must therefore not be invoked before that assignment.
        settings = new AppSettings(this, preferences, statsConfigProvider, new AppSettings.VersionProvider() {
            @Override public String getAppVersion() {
                return modelServices.getConfigServices().getDisplayWhatsNewForVersionsBelow();
            }
        }, new AppSettings.DefaultQualityProvider() {
            @Override public DownloadBitrate getDefaultQuality() {
                return modelServices.getConfigServices().getDefaultDownloadQuality();
            }
        });

        myLocalStations = new MyLocalStationsServiceImpl(settings);

        eventLogger = new TaskBuffer();

        AppConfiguration config = new AppConfiguration(this);
        // Tasks buffered in eventLogger are fed to eventBus as one of its sources.
        eventBus.addSource(eventLogger);

        checkSettingsMigration(settings);
        // Data access is given the ConfigStore so that config updates reach listeners registered
        // on configUpdates.
        dataAccessLayer = createDataAccess(config, eventLogger, configUpdates);
        setupDebugIntents(dataAccessLayer);
        sessionManager = new CachedEpisodeLookup(this);

        analyticsConfigurator = new IdentityManager();

        statsManager = StatsReporter.getInstance(getApplicationContext());

        // Needs the data access, episode lookup, task buffer and client provider that were all
        // created above.
        modelServices = new ModelServicesImpl(dataAccessLayer, sessionManager, eventLogger, dataStore);
        alarmScheduler = new AlarmScheduler(this, settings, modelServices.getConfigServices(), eventLogger);

        // Without a loaded config, playback setup is left to a later call to initPlaybackServices,
        // once config has loaded (no config is fetched here, on the main thread).
        if (dataAccessLayer.hasConfig()) {
            initPlaybackServices();
        }
    }

    /**
     * Builds the config-dependent graph. It reads the Config for analytics sign-in, the MSI
     * settings, the sign-in action delay, the cast receiver id and echo settings, so config must
     * already be loaded. The order of steps matters: castStatus and urlProvider come before
     * downloadManager, and castSession, playerStats and downloadManager come before AppLevelPlayer
     * and StopPlaybackAction.
     */
    public void initPlaybackServices() {
        if (!initialized) {

            // The main-thread handler is given to the AuthStateNotifier in createSignInManager.
            Handler mainHandler = new Handler(getMainLooper());

            Config config = modelServices.getConfigServices().getConfig();
            analyticsConfigurator.signIn(config, getApplicationContext());

            // With the resource flag off, CastSetup returns a NullCastController.
            boolean castEnabled = getResources().getBoolean(R.bool.cast_enabled);
            castSession = new CastSetup(this, modelServices.getConfigServices(), castEnabled).createCastSession();

            mediaActions = new AddTrackFeedManager(dataAccessLayer, eventLogger);
            signInCallbacks = new FollowsController(dataAccessLayer, eventLogger, dataStore);
            signOutCallbacks = new FavouriteProgrammeController(dataAccessLayer, eventLogger, dataStore);

            final long signInDelay = dataAccessLayer.getFeedContext().getConfig().getSignInActionDelay();
            // The same two list controllers exposed by getSignInCallbacks and getSignOutCallbacks
            // are wired into the sign-in handling here.
            signInManager = createSignInManager(mainHandler, signInCallbacks, signOutCallbacks, mediaActions, statsManager, signInDelay);

            final MsiConfig msiConfig = config.getMsiConfig();
            // The dismiss policy is given the system clock and the settings, alongside the MSI
            // config.
            msiController = new SignInPolicyImpl(msiConfig, new MsiDismissPolicy(msiConfig, settings, new SystemTimeSource()));
            launchController = new MsiStateTracker(this, config);

            castStatus = new BitrateSelector(dataAccessLayer);
            MediaLoader urlProvider = MediaSelectorFactory.createMediaLoader(dataAccessLayer, eventLogger, castStatus);
            appUpdateChecker = new LocationPermissionManager(settings);
            // Replaces DownloadManager.EMPTY. The real manager is only built when the lazy wrapper
            // asks its provider.
            downloadManager = createDownloadManager(urlProvider, eventLogger, dataAccessLayer, settings, statsManager, castStatus);

            liveUpdater = createLiveUpdater(modelServices, eventLogger);
            trackUpdater = createTrackUpdater(modelServices, eventLogger);
            sessionMonitor = new PlayerAnalytics(this, modelServices, eventLogger);
            // DownloadedChecker reads the downloadManager field, which was assigned a few lines
            // above.
            playerStats = new PlaybackController(statsManager, modelServices, eventLogger, new DownloadedChecker());

            // Dispatched with the manager and episode lookup that have just been built.
            DownloadQueueProcessor.dispatch(this, downloadManager, sessionManager);
            playbackService = new AppLevelPlayer(this, castSession, playerStats, urlProvider, modelServices, eventBus);
            // The scheduler is handed the player only now, because the player did not exist when
            // the scheduler was created in onCreate.
            alarmScheduler.attachPlayback(playbackService);
            // The echo settings currently stored are sent once at setup. The listener below
            // resends them on each later config update.
            analyticsConfigurator.sendEchoConfig(statsConfigProvider.loadConfig().getEchoConfig(), getApplicationContext());

            // On each config update, four echo flags are copied from the new Config into the
            // loaded stats config. statsManager is then told of the change, and the echo config is
            // sent again.
            configUpdates.addListener(new ConfigUpdateListener() {
                @Override public void onConfigUpdate(Config config) {
                    StatsConfig statsConfig = statsConfigProvider.loadConfig();
                    statsConfig.getEchoConfig().setESSEnabled(config.isEchoESSEnabled());
                    statsConfig.getEchoConfig().setATIEnabled(config.isEchoATIEnabled());
                    statsConfig.getEchoConfig().setComscoreEnabled(config.isComscoreEnabled());
                    statsConfig.getEchoConfig().setATIReleaseDestinationIsLive(config.isATIReleaseDestinationLive());
                    statsManager.onConfigChanged(statsConfig);
                    analyticsConfigurator.sendEchoConfig(statsConfig.getEchoConfig(), getApplicationContext());
                }
            });

            // Gets the player's manager, the cast session and the download manager, so all three
            // must already exist.
            playerState = new StopPlaybackAction(playbackService.getManager(), castSession, downloadManager);
        }
        // Set on every call, so any later call skips the whole block.
        initialized = true;
    }

    /**
     * Only marks the stored version as updated when settings report that an update is needed.
     */
    private void checkSettingsMigration(AppSettings settings) {
        if (settings.needsVersionUpdate()) {
            settings.markVersionUpdated();
        }
    }

    /**
     * Wraps the real manager in LazyDownloadManager. Building it, initialising cast, loading DRM
     * keys and syncing the mobile-data setting all happen inside the provider, whenever the
     * wrapper calls create. The permission listener and modelServices are given the wrapper, not
     * the real manager.
     */
    private DownloadManager createDownloadManager(MediaLoader urlProvider, TaskBuffer taskBuffer, final FeedManager feedManager,
                                                  AppSettings settings, StatsReporter statsReporter, BitrateProvider bitrateProvider){
        DownloadManager lazyManager = new LazyDownloadManager(new LazyDownloadManager.DownloadManagerProvider() {
            @Override public DownloadManager create() {

                BasicProgrammeServicesImpl easyProgrammeServices = new BasicProgrammeServicesImpl(feedManager);

                DownloadManager manager = DownloadManagerFactory.createDownloadManager(BBCiPlayerRadioApp.this.getApplicationContext(),
                        urlProvider, settings, easyProgrammeServices, feedManager, taskBuffer, new ImageSizeProvider(), bitrateProvider);
                // Cast initialisation runs each time the provider's create is called.
                CastInit.init(BBCiPlayerRadioApp.this.getApplicationContext());
                // Existing downloads are kept when the real manager is created.
                // register stats listener
                manager.addDownloadListener(new DownloadEventForwarder(statsReporter, manager, settings));

                new DrmKeyLoader().initialise(BBCiPlayerRadioApp.this.getApplicationContext());

                // Brings the new manager in line with the mobile-data setting that is current at
                // creation time. After that, the settings listener below keeps the wrapper in
                // line.
                syncDownloadState(manager, settings);

                return manager;
            }
        });

        // When permission is enabled, downloads may run on mobile data, and when it is disabled,
        // only on Wi-Fi. syncDownloadState follows the same mapping.
        settings.setDownloadListener(new AppSettings.DownloadListener() {
            @Override public void onDownloadPermissionChanged(boolean enabled) {
                if (enabled) {
                    lazyManager.allowDownloadsOnMobile();
                } else {
                    lazyManager.restrictDownloadsToWifi();
                }
            }
        });

        // modelServices receives the same lazy wrapper that this method returns.
        modelServices.setDownloadManager(lazyManager);

        return lazyManager;
    }

    private void syncDownloadState(DownloadManager downloadManager, AppSettings settings) {
        if (settings.isDownloadOnMobileAllowed()) {
            downloadManager.allowDownloadsOnMobile();
        } else {
            downloadManager.restrictDownloadsToWifi();
        }
    }

    /**
     * Reads the podcast image size from the current feed config on each call instead of keeping a
     * copy.
     */
    private class ImageSizeProvider implements DownloadManagerImpl.ImageSizeSource {
        @Override public String getSize() {
            return getPodcastImageSize(dataAccessLayer);
        }
    }

    private String getPodcastImageSize(FeedManager dataAccess) {
        return dataAccess.getFeedContext().getConfig().getPodcastImageSize();
    }

    /**
     * Live programme updates get the broadcasts services and an elapsed-real-time handler built
     * from the application context.
     */
    private LiveProgrammeUpdaterImpl createLiveUpdater(ModelServicesImpl modelServices, TaskBuffer eventLogger) {
        BroadcastsServices broadcastServices = modelServices.getBroadcastsServices();
        ElapsedRealTimeHandler elapsedRealTimeProvider = new ElapsedRealTimeHandler(getApplicationContext());
        return new LiveProgrammeUpdaterImpl(broadcastServices, elapsedRealTimeProvider, eventLogger);
    }

    /**
     * Now-playing track updates get the track services and a new HandlerScheduler.
     */
    private NowPlayingTrackUpdaterImpl createTrackUpdater(ModelServicesImpl modelServices, TaskBuffer eventLogger) {
        TrackServices trackServices = modelServices.getTrackServices();
        HandlerScheduler scheduler = new HandlerScheduler();
        return new NowPlayingTrackUpdaterImpl(trackServices, scheduler, eventLogger);
    }

    /**
     * When debug intents are not allowed, nothing is registered and debugIntents stays null.
     */
    private void setupDebugIntents(FeedManager dataAccess) {
        if (DebugUtils.allowDebugIntents(this)) {
            DebugOverrideReceiver appOverrideReceiver = new DebugOverrideReceiver(this, dataAccess);
            debugIntents = new DeepLinkHandler(dataAccess);
            appOverrideReceiver.register();
        }
    }

    /**
     * Each status received from the feed manager is first delivered to the registered
     * StatusListeners and then announced by broadcast. The config store is also attached as a
     * config listener.
     */
    private FeedManager createDataAccess(AppConfiguration config, TaskBuffer taskBuffer, ConfigStore configStore) {
        FeedManager dataAccess = new FeedManager(config, taskBuffer);
        dataAccess.setStatusListener(new FeedManager.StatusListener() {
            @Override public void onStatusReceived(Status status) {
                notifyStatus(status);
                sendExceptionBroadcast();
            }
        });
        dataAccess.addConfigListener(configStore);
        return dataAccess;
    }

    /**
     * A single AuthStateNotifier on the given handler is shared by the sign-in analytics and the
     * presenter.
     */
    private SignInPresenter createSignInManager(
            Handler handler, FollowsController signInCallbacks, FavouriteProgrammeController signOutCallbacks,
            TrackFeedSubmitter playedMediaReporter, StatsReporter statsProvider, long signInDelay) {
        AuthStateNotifier authStateNotifier = new AuthStateNotifier(handler);
        SignInAnalytics signInAnalytics = new SignInAnalytics(authStateNotifier, statsProvider);
        return new SignInPresenter(authStateNotifier, signInCallbacks, signOutCallbacks, playedMediaReporter, signInAnalytics, signInDelay);
    }

    private AppStore resolveStore() {
        return StoreDetector.detectStore();
    }

    /**
     * The broadcast action is the fully qualified name of UnknownDataException, so receivers
     * filter on that class name.
     */
    private void sendExceptionBroadcast() {
        String className = UnknownDataException.class.getName();
        sendBroadcast(new Intent(className));
    }

    /**
     * A single boolean resource switches both logging facilities on or off together.
     */
    private void initLogging() {
        boolean enabled = getResources().getBoolean(R.bool.log_enabled);
        Logger.setEnabled(enabled);
        LogFlags.setEnabled(enabled);
    }

    /**
     * Listeners are appended in registration order.
     */
    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * Maps the status once for the detected store, then hands the same StatusInfo object to every
     * listener in registration order.
     */
    private void notifyStatus(Status status) {
        StatusListener.StatusInfo statusInfo = StatusInfoMapper.buildStatusInfo(status, resolveStore());
        for (StatusListener listener : statusListeners) {
            listener.onStatus(statusInfo);
        }
    }

    /**
     * Throws IllegalAccessError when debug intents are disallowed. Otherwise it returns the
     * handler that onCreate built under the same check.
     */
    public DeepLinkHandler getDebugIntents() {
        if (!DebugUtils.allowDebugIntents(this)) {
            throw new IllegalAccessError("Allow debug intents is false");
        }
        return debugIntents;
    }

    /**
     * Like several getters below, this returns null until initPlaybackServices has run. The others
     * are the session monitor, updaters, list controllers, cast and MSI objects, and sign-in
     * manager.
     */
    public PlaybackController getPlayerStats() {
        return playerStats;
    }

    public PlayerAnalytics getSessionMonitor() {
        return sessionMonitor;
    }

    public ModelServices getModelServices() {
        return modelServices;
    }

    public TaskDispatcher getEventBus() {
        return eventBus;
    }

    public LiveProgrammeUpdater getLiveUpdater() {
        return liveUpdater;
    }

    public NowPlayingTrackUpdaterImpl getTrackUpdater() {
        return trackUpdater;
    }

    public PlayQueueStore getQueueSource() {
        return queueSource;
    }

    public LruBitmapCache getUiNotifier() {
        return uiNotifier;
    }

    public MediaPlaybackPositionStore getPlaybackPositionStore() {
        return playbackPositionStore;
    }

    public AppSettings getSettings() {
        return settings;
    }

    /**
     * Both fields are assigned in onCreate.
     */
    private AppSettings settings;
    private ClientProvider dataStore;

    public FollowsObservable getSignInCallbacks() {
        return signInCallbacks;
    }

    public FavouriteProgrammeObservable getSignOutCallbacks() {
        return signOutCallbacks;
    }

    public TrackFeedSubmitter getMediaActions() {
        return mediaActions;
    }

    public MyLocalStationService getMyLocalStations() {
        return myLocalStations;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Exposes the ConfigStore that data access notifies on each config update.
     */
    public ConfigProvider getConfigUpdates() {
        return configUpdates;
    }

    public SeekPositionHolder getSeekHolder() {
        return seekHolder;
    }

    public AlarmScheduler getAlarmScheduler() {
        return alarmScheduler;
    }

    public CastController getCastSession() {
        return castSession;
    }

    public DownloadQueue getSignInManager() {
        return signInManager;
    }

    public BitrateProvider getCastStatus() {
        return castStatus;
    }

    public PlayQueue getPlayQueue() {
        return playQueue;
    }

    public MsiManager getLaunchController() {
        return launchController;
    }

    public LocationPermissionManager getAppUpdateChecker() {
        return appUpdateChecker;
    }

    /**
     * True once initPlaybackServices has been called, and not before.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reports an id as cached when the download manager says it is downloading. It uses whichever
     * manager the field holds at the time of the call.
     */
    private class DownloadedChecker implements PlaybackController.CacheChecker {
        @Override public boolean isCached(String id) {
            return downloadManager.isDownloading(id);
        }
    }

    public IdentityManager getAnalyticsConfigurator() {
        return analyticsConfigurator;
    }

    public SignInPolicy getMsiController() {
        return msiController;
    }

    public MsiAction getPlayerState() {
        return playerState;
    }
}
