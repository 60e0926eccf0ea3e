/*
 * Drives the in-car browse tree and playback display. It reads the current item from a
 * PlaybackService, maps its state to calls on a PlaybackStateUpdater, and loads item metadata
 * asynchronously through a PlayableLoader. checkAccountState acts as a gate. While the config is
 * disabled or nobody is signed in, it shows an error, and onLoadChildren then returns empty lists.
 * start and refresh run the gate, as do playback state and error events (received after register)
 * and auth user or logout events. Positions come from the latest SeekState when it matches the
 * item, otherwise from the service's stored position.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.content.res.Resources;

import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.browse.BrandEpisodesLoader;
import uk.co.quarator.android.iplayerradiov2.auto.browse.DownloadsLoader;
import uk.co.quarator.android.iplayerradiov2.auto.browse.FollowingLoader;
import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaId;
import uk.co.quarator.android.iplayerradiov2.auto.browse.FavouritesBrowser;
import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaIdConsumer;
import uk.co.quarator.android.iplayerradiov2.auto.browse.RootMenu;
import uk.co.quarator.android.iplayerradiov2.auto.browse.StationBrowser;
import uk.co.quarator.android.iplayerradiov2.id.AuthClientWrapper;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

/**
 * Presenter for the in-car browse screens.
 *
 */
public class AutoBrowser {

    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.auto.g";
    private final Resources resources;

    private final PlaybackStateUpdater view;
    private final AuthClientWrapper identityService;
    private final DownloadQueue idProvider;
    private final MediaIdConsumer navigator;
    /**
     * True while a config or sign-in error is on screen; only checkAccountState changes it, and
     * while it is set browsing yields nothing and playback updates are ignored.
     */
    private boolean configErrorShown;

    private PlaybackService playbackService;
    /**
     * Latest position report from the service, which may belong to a different playable, so every
     * reader compares its id first; it is cleared when the state goes IDLE.
     */
    private SeekState seekState;

    private final PlayableLoader playableLoader;
    private final LiveStationTracker playableUpdater;
    private final TaskQueue analytics;

    private final ModelServices modelServices;
    private final SettingsReader appServices;
    private final MyLocalStationService stationService;
    private PlayQueueContext queueContext;
    /**
     * Stays false until start(), so browse requests arriving earlier get an empty list.
     */
    private boolean started;

    public AutoBrowser(
            Resources resources,
            Dependencies dependencies,
            PlaybackStateUpdater updater,
            AuthClientWrapper authClientWrapper,
            MediaIdConsumer navigator,
            PlaybackService playbackService,
            LiveProgrammeUpdater liveProgrammeUpdater) {

        started = false;
        configErrorShown = false;

        this.resources = resources;
        this.view = updater;
        this.identityService = authClientWrapper;
        this.idProvider = dependencies.getIdService();
        this.navigator = navigator;
        this.analytics = dependencies.getConfigProvider();
        this.modelServices = dependencies.getModelServices();
        this.appServices = dependencies.getSettings();
        this.stationService = dependencies.getMyLocalStationService();
        this.playbackService = playbackService;

        // User and logout events re-run checkAccountState, so signing in or out flips the gate and
        // reloads the root.
        identityService.addListener(authListener);
        playableLoader = new PlayableLoader(dependencies.getConfigProvider(), modelServices);
        // The tracker shares the loader and reports results through playingItemListener, the same
        // callback used when playback starts.
        playableUpdater = new LiveStationTracker(liveProgrammeUpdater, playableLoader, playingItemListener);
    }

    /**
     * Sets started so onLoadChildren can return items, then pushes the current item's state to the
     * view; refresh already runs checkAccountState through isReady.
     */
    public void start() {
        started = true;
        refresh();
        checkAccountState();
    }

    /**
     * A disabled config takes precedence over sign-in; the error is cleared, and the view set
     * stopped, only when one was showing and both checks pass. Example: a user signs out with no
     * error showing, so oldError is false, the not-signed-in message is shown and the flag becomes
     * true. Because the flag changed, ROOT is sent to the navigator. After signing back in,
     * oldError is true and both checks pass, so setStopped is called, the flag becomes false and
     * ROOT is sent again.
     */
    private void checkAccountState() {

        // Snapshot taken before the checks so a change in either direction can be detected
        // afterwards.
        boolean oldError = configErrorShown;

        if (!modelServices.getConfigServices().getConfig().getStatus().isEnabled()) {
            view.showErrorMessage(R.string.incar_error_app_config_disabled);
            configErrorShown = true;
        } else if (!identityService.isSignedIn()) {
            view.showErrorMessage(R.string.incar_error_app_not_signed_in);
            configErrorShown = true;
        } else if (oldError) {
            view.setStopped();
            configErrorShown = false;
        }

        // Navigating only on a change keeps repeated checks with the same outcome from reloading
        // the root over and over.
        if (configErrorShown != oldError) {
            navigator.accept(MediaId.ROOT);
        }
    }

    /**
     * Every caller gets ROOT; the package and uid are not examined.
     */
    public MediaId onGetRoot(String callingPackage, int callingUid) {

        return MediaId.ROOT;
    }

    /**
     * Each request builds a fresh loader for the MediaId type and passes it the id's value and the
     * result listener; the loader reports through result itself. Not started, error showing, or an
     * unhandled type all answer at once with an empty list.
     */
    public void onLoadChildren(MediaId parentId, BrowserListener result) {

        if (!started || configErrorShown) {
            result.onItemsLoaded(Collections.<MediaItemProvider>emptyList());
            return;
        }

        String parentExtra = parentId == null ? null : parentId.getValue();

        switch (parentId.getType()) {

            case ROOT:
                new RootMenu().loadItems(resources, parentExtra, result);
                break;

            case DOWNLOADS:
                new DownloadsLoader(appServices, modelServices, analytics).loadDownloads(resources, parentExtra, result);
                break;

            case LISTEN_LATER:
                new FavouritesBrowser(appServices, idProvider, modelServices, analytics).loadFavourites(resources, parentExtra, result);
                break;

            case STATIONS:
                new StationBrowser(modelServices, stationService, analytics).loadStations(resources, parentExtra, result);
                break;

            case FOLLOWING:
                new FollowingLoader(appServices, idProvider, modelServices, analytics).loadFollows(resources, parentExtra, result);
                break;

            case BRAND_OR_SERIES:
                new BrandEpisodesLoader(appServices, modelServices, analytics).loadEpisodes(resources, parentExtra, result);
                break;

            default:
                result.onItemsLoaded(Collections.<MediaItemProvider>emptyList());
                break;
        }
    }

    /**
     * Has side effects: it re-runs checkAccountState, which can show an error and navigate to
     * ROOT, so every playback update also re-checks config and sign-in.
     */
    protected boolean isReady() {
        checkAccountState();
        return !configErrorShown;
    }

    /**
     * Uses queueListener, which only updates metadata and never marks the view as playing.
     */
    private void loadPlayableInfo(Playable playable) {

        playableLoader.loadPlayable(playable, queueListener);
    }

    /**
     * Playing items go through the tracker and are loaded with playingItemListener, whose ready path
     * sets the view to playing and restores the seek position.
     */
    private void onPlaying(Playable program) {

        playableUpdater.onPlayableSelected(program);
        playableLoader.loadPlayable(program, playingItemListener);
    }


    /**
     * Non-LIVE items in IDLE are shown paused at their resume position; LIVE items use
     * setStoppedWithFlag instead.
     */
    private void showIdle(Playable playable) {
        view.setPaused(getResumePosition(playable), playable.isLive());
    }

    private void showIdleLive(Playable playable) {
        view.setStoppedWithFlag(getResumePosition(playable), playable.isLive());
    }

    private void showBuffering(Playable playable) {
        view.setBuffering(getResumePosition(playable), playable.isLive());
    }

    private void showError(Playable playable, PlaybackListener.ErrorReason reason) {
        view.setStateWithReason(getResumePosition(playable), playable.isLive(), reason);
    }

    /**
     * The last reported position wins when it belongs to this playable, otherwise the service's
     * stored position is used. Example: with seekState holding id A at 42000, asking for A returns
     * 42000, while asking for B queries the service for B.
     */
    private long getResumePosition(Playable playable) {
        final SeekState s = seekState;
        if (s != null && isCurrentPlayable(s.playableId, playable)) {
            return seekState.position;
        }
        return playbackService.getLastStoredPosition(playable.getPlayableId());
    }

    /**
     * Pair with unregister; only between the two calls do playback events reach this presenter.
     */
    public void register() {
        playbackService.addPlaybackListener(playbackCallbacks);
    }

    public void unregister() {
        playbackService.removePlaybackListener(playbackCallbacks);
    }

    /**
     * Both values are stored as given and returned unchanged by getQueue and getQueueContext.
     */
    public void setQueue(List<PlayQueueEntry> queue, PlayQueueContext queueContext) {
        this.queue = queue;
        this.queueContext = queueContext;
    }

    public List<PlayQueueEntry> getQueue() {
        return queue;
    }

    /**
     * Does nothing until ready and an item is current. For a PLAYING item, onPlayerStateChanged
     * already loads metadata through playingItemListener; any other state loads it here through
     * queueListener so the view still gets titles and artwork.
     */
    public void refresh() {
        if (isReady()) {
            Playable currentItem = playbackService.getCurrentPlayingItem();
            if (currentItem != null) {
                onPlayerStateChanged(playbackService.getPlaybackState(), currentItem);
                if (playbackService.getPlaybackState() != PlaybackState.PLAYING) {
                    loadPlayableInfo(currentItem);
                }
            }
        }
    }

    public PlayQueueContext getQueueContext() {
        return queueContext;
    }

    /**
     * States other than BUFFERING, IDLE and PLAYING leave the view unchanged.
     */
    private void onPlayerStateChanged(PlaybackState state, Playable playable) {

        if (!isReady())
            return;

        switch (state) {
            case BUFFERING:
                showBuffering(playable);
                break;

            case IDLE:
                if (playable.getType() == Playable.PlayableType.LIVE) {
                    showIdleLive(playable);
                } else {
                    showIdle(playable);
                }
                // Cleared only after the idle view used it, so that view still shows the last
                // reported position; later lookups fall back to the service's stored position.
                seekState = null;
                break;

            case PLAYING:
                onPlaying(playable);
                break;

            default:
                break;
        }
    }

    /**
     * A null id, a null playable or a playable without an id all count as not current, so
     * callbacks carrying missing data are dropped.
     */
    private boolean isCurrentPlayable(PlayableId playableId, Playable playable) {
        return playableId != null && playable != null && playable.getPlayableId() != null &&
                playable.getPlayableId().equals(playableId);
    }

    /**
     * position feeds the displayed resume position; seekPosition, when above zero, is passed to
     * seekTo on the loaded item once it is playing.
     */
    private static class SeekState {

        private final PlayableId playableId;
        private final int position;
        private int seekPosition;

        public SeekState(PlayableId playableId, int position, int seekPosition) {
            this.playableId = playableId;
            this.position = position;
            this.seekPosition = seekPosition;
        }
    }

    /**
     * State and error events are acted on only when their id matches the service's current item;
     * events for other items are dropped.
     */
    private class PlaybackCallbacks implements PlaybackListener {
        @Override
        public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState, PlaybackState oldState) {
            Playable currentPlayable = playbackService.getCurrentPlayingItem();
            if (isCurrentPlayable(playableId, currentPlayable)) {
                onPlayerStateChanged(newState, currentPlayable);
            }
        }

        @Override
        public void onPositionUpdate(PlayableId playableId, int position, int seekPosition) {
            // Every report replaces seekState, whichever item it is for, with no readiness check;
            // readers filter by id.
            seekState = new SeekState(playableId, position, seekPosition);
        }

        @Override
        public void onPlaybackComplete(PlayableId playableId) {
            // Do nothing
        }

        @Override
        public void onPlaybackError(PlayableId playableId, ErrorReason errorReason) {
            // Errors are shown only while no config or sign-in error is showing, and only for the
            // current item.
            if (isReady()) {
                Playable currentPlayable = playbackService.getCurrentPlayingItem();
                if (isCurrentPlayable(playableId, currentPlayable)) {
                    showError(currentPlayable, errorReason);
                }
            }
        }
    }

    private AuthListener authListener = new AuthListener() {
        @Override
        public void onEvent(UserEvent userEvent) {
            checkAccountState();
        }

        @Override
        public void onEvent(AuthSuccessEvent authSuccessEvent) {
            // Do nothing
        }

        @Override
        public void onEvent(AuthErrorEvent authErrorEvent) {
            // Do nothing
        }

        @Override
        public void onEvent(ErrorEvent errorEvent) {
            // Do nothing
        }

        @Override
        public void onEvent(LogoutEvent logoutEvent) {
            checkAccountState();
        }
    };

    /**
     * Updates metadata, or shows the generic error, only if the loaded item is still the current
     * one when the asynchronous load finishes.
     */
    private PlayableLoader.LoadCallback queueListener = new PlayableLoader.LoadCallback() {

        @Override
        public void onItemReady(PlayableListItem playable) {

            Playable currentPlayable = playbackService.getCurrentPlayingItem();
            if (isCurrentPlayable(playable.getPlayable().getPlayableId(), currentPlayable)) {
                view.updateMetadata(playable);
            }
        }

        @Override
        public void onItemError(Playable item) {

            Playable currentPlayable = playbackService.getCurrentPlayingItem();
            if (isCurrentPlayable(item.getPlayableId(), currentPlayable)) {
                view.showErrorMessage(R.string.incar_error_generic);
            }
        }

    };

    /**
     * When the loaded item is still current, it first seeks the item and then hands it to
     * setPlaying, so the view receives an item already positioned at the reported seek point.
     */
    private PlayableLoader.LoadCallback playingItemListener = new PlayableLoader.LoadCallback() {

        @Override
        public void onItemReady(PlayableListItem playable) {
            Playable currentPlayable = playbackService.getCurrentPlayingItem();
            if (isCurrentPlayable(playable.getPlayable().getPlayableId(), currentPlayable)) {
                restoreResumePosition(currentPlayable, playable);
                view.setPlaying(getResumePosition(currentPlayable), playable);
            }
        }

        // Seeks only when seekState belongs to the current item and seekPosition is above zero;
        // zero or no report leaves the item where it is.
        private void restoreResumePosition(Playable currentPlayable, PlayableListItem playable) {
            if (seekState != null && currentPlayable.getPlayableId().equals(seekState.playableId) && seekState.seekPosition > 0) {
                playable.seekTo(seekState.seekPosition);
            }
        }

        @Override
        public void onItemError(Playable playable) {
            Playable currentPlayable = playbackService.getCurrentPlayingItem();
            if (isCurrentPlayable(playable.getPlayableId(), currentPlayable)) {
                view.showErrorMessage(R.string.incar_error_generic);
            }
        }

    };

    /**
     * getQueue returns this empty list until setQueue is first called.
     */
    private List<PlayQueueEntry> queue = Collections.emptyList();

    private PlaybackCallbacks playbackCallbacks = new PlaybackCallbacks();
}
