/*
 * Builds the dependency set for a screen. A new MutableDependencies is filled from
 * application-wide lookups resolved through the given Context, plus a few objects created fresh on
 * each call, and is returned to the caller. The same TaskQueue is given to the dependencies and to
 * the voice search handler. AvailabilityAllowedCheck adapts the resolved user-id service to the
 * allowed-check interface by asking it on every call.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.content.Context;
import android.media.AudioManager;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.Availability;
import uk.co.quarator.android.iplayerradiov2.lookup.LocalStationLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PositionStoreLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UiLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.incar.BooleanCallback;
import uk.co.quarator.android.iplayerradiov2.incar.VoiceSearchHandler;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads.DownloadsFeatureFlags;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ResourcesScreenInfo;
import uk.co.quarator.android.iplayerradiov2.util.HandlerSchedulerFactory;
import uk.co.quarator.searchsuggest.history.SearchHistoryManager;

/**
 * Provides components for the app.
 */
public final class ComponentProvider {

    public static MutableDependencies createDependencies(final Context context, final TaskQueue taskQueue) {
        // A fresh container per call. The objects built with new below are also new on each call,
        // so two screens never share them.
        final MutableDependencies mutableDependencies = new MutableDependencies();
        mutableDependencies.setUiDelegate(UiLookup.resolveUi(context));
        mutableDependencies.setModelServices(ModelServicesLookup.resolveModelServices(context));
        mutableDependencies.setConfigProvider(taskQueue);
        mutableDependencies.setPlaybackPositionLookup(PositionStoreLookup.resolvePositionStore(context));
        mutableDependencies.setSettings(SettingsLookup.resolveSettings(context));
        mutableDependencies.setAllowedCheck(new AvailabilityAllowedCheck(context));
        mutableDependencies.setSessionController(new HandlerSchedulerFactory());
        mutableDependencies.setMyLocalStationService(LocalStationLookup.resolveLocalStation(context));
        mutableDependencies.setDownloadService(PlaybackLookup.resolvePlayback(context));
        mutableDependencies.setPlaybackStateService(BBCiPlayerRadioApp.playbackServiceFrom(context));
        mutableDependencies.setSearchSuggestService(new SearchHistoryManager(context));
        mutableDependencies.setNavigationTarget(new DownloadsFeatureFlags(context));
        mutableDependencies.setScreenInfo(new ResourcesScreenInfo(context.getResources()));
        mutableDependencies.setIdService(UserIdLookup.resolveUserId(context));

        // Taken from the application context rather than the passed context, so the AudioManager
        // is tied to the application's lifetime.
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mutableDependencies.setAudioVolumeManager(new StreamVolumeManager(audioManager));
        // Built last and handed the same container, which by now holds every value set above. The
        // passed TaskQueue and a no-op boolean callback complete its arguments.
        mutableDependencies.setPlaybackEngine(new VoiceSearchHandler(context, mutableDependencies, BBCiPlayerRadioApp.playbackServiceFrom(context), taskQueue, BooleanCallback.NO_OP));

        return mutableDependencies;
    }

    /**
     * Resolves the user-id service once at construction and queries its availability on each
     * isAllowed call rather than caching the answer.
     */
    private static class AvailabilityAllowedCheck implements MutableDependencies.AllowedCheck {

        private final Availability availability;

        public AvailabilityAllowedCheck(final Context context) {
            availability = UserIdLookup.resolveUserId(context);
        }

        @Override
        public boolean isAllowed() {
            return availability.isAvailable();
        }
    }
}
