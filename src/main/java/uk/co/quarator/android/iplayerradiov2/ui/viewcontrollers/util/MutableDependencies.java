/*
 * Settable Dependencies: each service lives in a field that a setter fills and its getter returns,
 * so anything not set reads as null. Three getters work differently and ask a collaborator on each
 * call instead: getLocatorTask asks the LocatorTaskSource, isReady asks the AllowedCheck and
 * getLegacyService asks the SchedulerFactory. Those three collaborators must be set before their
 * getters are used, or the call throws NullPointerException. A later call to any setter simply
 * replaces the earlier value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.incar.VoiceSearchHandler;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.AudioVolumeManager;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackCheck;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;
import uk.co.quarator.android.iplayerradiov2.util.SchedulerFactory;
import uk.co.quarator.searchsuggest.history.SearchHistory;

public class MutableDependencies implements Dependencies{

    /**
     * Source of the isReady answer, asked afresh on every isReady call, so readiness can change
     * after setup without another setter call.
     */
    public interface AllowedCheck {
        boolean isAllowed();
    }

    /**
     * Service fields, each read back unchanged by its getter; null until its setter runs.
     */
    private VoiceSearchHandler playbackEngine;
    private ScreenInfo screenInfo;
    private ModelServices modelServices;
    private PlaybackStateService playbackStateService;
    private FeatureSwitches navigationTarget;
    private BitmapCache uiDelegate;
    private TaskQueue configProvider;
    private MediaPlaybackPositionLookup playbackPositionLookup;
    private SettingsReader settings;
    /**
     * These three are never returned themselves; getLocatorTask, isReady and getLegacyService call
     * into them.
     */
    private LocatorTaskSource locatorTaskSource;
    private AllowedCheck allowedCheck;
    private SchedulerFactory sessionController;
    private AlarmController alarmService;
    private AutoStopService autoStopService;
    private MyLocalStationService myLocalStationService;
    private  SearchHistory searchSuggestService;
    private PlaybackCheck downloadService;
    private AudioVolumeManager audioVolumeManager;
    private DownloadQueue idService;

    @Override
    public ModelServices getModelServices() {
        return modelServices;
    }

    /**
     * Setters store the reference as given, with no copy and no null check.
     */
    public void setModelServices(ModelServices modelServices) {
        this.modelServices = modelServices;
    }

    @Override
    public BitmapCache getUiDelegate() {
        return uiDelegate;
    }

    public void setUiDelegate(BitmapCache uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    @Override
    public TaskQueue getConfigProvider() {
        return configProvider;
    }



    public void setConfigProvider(TaskQueue configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * Null when unset, whereas Dependencies.NULL returns PlaybackStateService.NULL.
     */
    @Override
    public PlaybackStateService getPlaybackStateService() {
        return playbackStateService;
    }

    public void setPlaybackStateService(PlaybackStateService playbackStateService) {
        this.playbackStateService = playbackStateService;
    }



    @Override
    public MediaPlaybackPositionLookup getPlaybackPositionLookup() {
        return playbackPositionLookup;
    }

    public void setPlaybackPositionLookup(MediaPlaybackPositionLookup playbackPositionLookup) {
        this.playbackPositionLookup = playbackPositionLookup;
    }

	/**
	 * Calls provideLocatorTask on every request, so the task is whatever the source gives at that
	 * moment; setLocatorTaskSource must have run first.
	 */
	@Override
    public ServiceTask<Locator> getLocatorTask(){
        return locatorTaskSource.provideLocatorTask();
    }

	/**
	 * Unlike Dependencies.NULL, unset settings read as null here, not as DEFAULT_SETTINGS.
	 */
	@Override public SettingsReader getSettings(){
		return this.settings;
	}

	public void setSettings(SettingsReader settings){
		this.settings = settings;
	}

	/**
	 * Delegates to the AllowedCheck with no stored flag; setAllowedCheck must have run first.
	 */
	@Override public boolean isReady() {
		return allowedCheck.isAllowed();
	}

    /**
     * Likewise null when unset, where Dependencies.NULL would give FeatureSwitches.DEFAULT.
     */
    @Override
    public FeatureSwitches getNavigationTarget() {
        return navigationTarget;
    }

    public void setNavigationTarget(FeatureSwitches navigationTarget) {
        this.navigationTarget = navigationTarget;
    }

	@Override
	public MyLocalStationService getMyLocalStationService(){
		return myLocalStationService;
	}

	@Override
	public AlarmController getAlarmService(){
		return alarmService;
	}

	@Override
	public PlaybackCheck getDownloadService(){
		return this.downloadService;
	}

	public void setDownloadService(PlaybackCheck downloadService){
		this.downloadService = downloadService;
	}

	public void setMyLocalStationService(MyLocalStationService myLocalStationService){
		this.myLocalStationService = myLocalStationService;
	}

    /**
     * Calls createScheduler on the factory each time, so what comes back is up to the factory;
     * setSessionController must have run first.
     */
    @Override
    public Scheduler getLegacyService(){
        return sessionController.createScheduler();
    }

    /**
     * Stores the source only; no task is requested until getLocatorTask.
     */
    public void setLocatorTaskSource(LocatorTaskSource locatorTaskSource){
        this.locatorTaskSource = locatorTaskSource;
    }


    public void setAllowedCheck(AllowedCheck allowedCheck){
        this.allowedCheck = allowedCheck;
    }

    /**
     * The factory behind getLegacyService.
     */
    public void setSessionController(SchedulerFactory sessionController){
        this.sessionController = sessionController;
    }

    public void setAlarmService(AlarmController alarmService){
        this.alarmService = alarmService;
    }


    public void setAutoStopService(AutoStopService autoStopService){
        this.autoStopService = autoStopService;
    }

	@Override
	public ScreenInfo getScreenInfo(){
		return screenInfo;
	}

	@Override
	public AutoStopService getAutoStopService(){
		return this.autoStopService;
	}

    @Override
    public SearchHistory getSearchSuggestService() {
        return searchSuggestService;
    }

    public void setSearchSuggestService(SearchHistory searchSuggestService){
        this.searchSuggestService = searchSuggestService;
    }

    public void setAudioVolumeManager(AudioVolumeManager audioVolumeManager){
        this.audioVolumeManager = audioVolumeManager;
    }

    @Override
    public AudioVolumeManager getAudioVolumeManager(){
        return audioVolumeManager;
    }

	@Override public DownloadQueue getIdService(){
		return idService;
	}

	/**
	 * Any ScreenInfo fits here, such as ResourcesScreenInfo.
	 */
	public void setScreenInfo(ScreenInfo screenInfo){
		this.screenInfo = screenInfo;
	}


	public void setIdService(DownloadQueue idService){
		this.idService = idService;
	}

    public void setPlaybackEngine(VoiceSearchHandler playbackEngine) {
        this.playbackEngine = playbackEngine;
    }

    @Override
    public VoiceSearchHandler getPlaybackEngine() {
        return playbackEngine;
    }
}
