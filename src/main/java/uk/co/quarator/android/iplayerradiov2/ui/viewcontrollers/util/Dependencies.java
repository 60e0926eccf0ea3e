/*
 * Declares the services a view controller can ask for, one getter each, plus an isReady check.
 * NULL is a shared implementation that returns default objects for playback state, settings and
 * feature switches, null for every other service and false from isReady. MutableDependencies is
 * the settable implementation in this package, where some getters ask a collaborator on each call
 * instead of returning a stored value.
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
import uk.co.quarator.searchsuggest.history.SearchHistory;

public interface Dependencies {

    VoiceSearchHandler getPlaybackEngine();

	uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo getScreenInfo();

	uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService getAutoStopService();

    ModelServices getModelServices();

    BitmapCache getUiDelegate();

    TaskQueue getConfigProvider();

    PlaybackStateService getPlaybackStateService();

    MediaPlaybackPositionLookup getPlaybackPositionLookup();

    /**
     * MutableDependencies does not store a task here; it asks its LocatorTaskSource on every call.
     */
    ServiceTask<Locator> getLocatorTask();

    SettingsReader getSettings();

    /**
     * NULL answers false; MutableDependencies forwards the question to its AllowedCheck.
     */
    boolean isReady();

    FeatureSwitches getNavigationTarget();

	MyLocalStationService getMyLocalStationService();

	AlarmController getAlarmService();

	PlaybackCheck getDownloadService();

    SearchHistory getSearchSuggestService();

    AudioVolumeManager getAudioVolumeManager();

    DownloadQueue getIdService();

    /**
     * Marked deprecated; MutableDependencies builds the result from a SchedulerFactory on each
     * call.
     */
    @Deprecated
    Scheduler getLegacyService();

    /**
     * Lets the locator task be supplied on demand: the implementation stores the source and calls
     * provideLocatorTask whenever getLocatorTask is asked.
     */
    public interface LocatorTaskSource{
        ServiceTask<Locator> provideLocatorTask();
    }

    /**
     * Shared implementation with no services behind it; callers using it get null from most
     * getters, since only three of them return objects.
     */
    public static final uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies NULL = new uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies() {


        // One of the three getters here that returns an object rather than null: the NULL constant
        // of PlaybackStateService.
        @Override
        public PlaybackStateService getPlaybackStateService() {
            return PlaybackStateService.NULL;
        }

        // Falls back to the DEFAULT_SETTINGS constant of SettingsReader.
        @Override
        public SettingsReader getSettings() {
            return SettingsReader.DEFAULT_SETTINGS;
        }

        // Falls back to FeatureSwitches.DEFAULT.
        @Override
        public FeatureSwitches getNavigationTarget() {
            return FeatureSwitches.DEFAULT;
        }

        // Each getter from here on returns null, except isReady, which returns false.
        @Override
        public VoiceSearchHandler getPlaybackEngine() {
            return null;
        }

        @Override
        public ScreenInfo getScreenInfo() {
            return null;
        }

        @Override
        public AutoStopService getAutoStopService() {
            return null;
        }

        @Override
        public ModelServices getModelServices() {
            return null;
        }

        @Override
        public BitmapCache getUiDelegate() {
            return null;
        }

        @Override
        public TaskQueue getConfigProvider() {
            return null;
        }

        @Override
        public MediaPlaybackPositionLookup getPlaybackPositionLookup() {
            return null;
        }

        @Override
        public ServiceTask<Locator> getLocatorTask() {
            return null;
        }

        // Always false here.
        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public MyLocalStationService getMyLocalStationService() {
            return null;
        }

        @Override
        public AlarmController getAlarmService() {
            return null;
        }

        @Override
        public PlaybackCheck getDownloadService() {
            return null;
        }

        @Override
        public SearchHistory getSearchSuggestService() {
            return null;
        }

        @Override
        public AudioVolumeManager getAudioVolumeManager() {
            return null;
        }

        @Override
        public DownloadQueue getIdService() {
            return null;
        }

        @Override
        public uk.co.quarator.android.iplayerradiov2.util.Scheduler getLegacyService() {
            return null;
        }
    };
}
