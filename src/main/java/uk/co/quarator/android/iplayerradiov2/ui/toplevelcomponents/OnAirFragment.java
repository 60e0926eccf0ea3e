/*
 * Shows the live page for one radio station through a ProgrammeViewController. The constructor
 * wires binders and listeners that feed follow, favourite, track feed, player state and progress
 * changes into that controller, so each of these handlers assumes onCreate has already built it.
 * onCreate resolves the station id and referrer, builds the controller and a
 * ProgrammeMessageHandler for analytics, and starts a task that repeats every minute.
 * onViewCreated registers for live programme changes and onDestroyView undoes that. Saved state
 * keeps the station id plus a cache key for the controller's state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.lookup.LiveUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.BundledIds;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.OnNowPlayingTrackChangedListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio.ControllerBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.NowPlayingBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackForwarder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackServiceBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackStatusBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.TrackFeedBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme2.ProgrammeViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ObservableScrollView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoErrorView;
import uk.co.quarator.android.media.PlaybackState;

/**
 * Representation of a top level on air radio station screen.
 * Information is radio station specific
 */
public final class OnAirFragment extends BaseFragment {

    private static final String TAG = "g";

    private final OnLiveProgrammeChangedListener liveProgrammeListener;
    private final ComponentController controllerFactory;
    private final DaySelectorView visibilityController;
    private final ConfigChangeStore stateCache;
    private final OnNowPlayingTrackChangedListener nowPlayingListener;
    private final NowPlayingBinder stationPresenter;
    private LinkFactory.Link referrerInfo;
    private StationId stationId;
    private AlarmSoundController playbackObserver;
    private LiveProgrammeUpdater programmeUpdater;
    private ProgrammeViewController viewController;
    private ProgrammeMessageHandler messageHandler;
    private final Handler handler;
    /**
     * Posted from both onCreate and onViewCreated and removed in onDestroyView.
     */
    private Runnable refreshRunnable;

    public OnAirFragment() {
        liveProgrammeListener = new LiveProgrammeListener();
        // Takes this fragment in two roles; its task queue later backs the controller's
        // dependencies.
        controllerFactory = new ComponentController(this, this);
        visibilityController = new DaySelectorView(this);
        stateCache = new ConfigChangeStore(this);
        nowPlayingListener = new OnNowPlayingTrackChangedListener() {
            @Override
            public void onNowPlayingTrackCheckRequired() {
                // The listener is set in onCreate before createViewController runs, so this relies
                // on no check being requested until viewController exists.
                viewController.onResume();
            }
        };
        stationPresenter = new NowPlayingBinder(this);
        playbackObserver = new AlarmSoundController(this);
        TrackFeedBinder.bindTrackFeed(this, new StationChangeListener());
        PlaybackStatusBinder.bindPlayback(this, new TlecFetchListener());
        PlaybackServiceBinder.bindPlayback(this, new ProgrammeFetchListener());
        ControllerBinder.bindActivityCallbacks(this, new ContentRefreshListener());
        new PlaybackForwarder(this).setListener(new PlayerStateListener());
        handler = new Handler();
        // A placeholder until onCreate reads the real id from the arguments.
        stationId = StationId.NULL;
    }

    public static OnAirFragment newInstance(String stationId, LinkFactory.Link referrerInfo) {
        OnAirFragment fragment = new OnAirFragment();
        Bundle arguments = new Bundle();
        arguments.putString("station_id", stationId);
        // An invalid referrer is left out entirely, and onCreate then builds an empty link.
        if (referrerInfo.isValid()) {
            arguments.putString("referrer_url", referrerInfo.getUrl());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments give the initial id. restoreStationId below overrides it when a saved
        // bundle exists, and everything after uses the final value.
        stationId = new StationId(BundledIds.getIdString(getArguments(), "station_id"));

        String referrerUrl = getArguments().getString("referrer_url");
        referrerInfo = (referrerUrl == null) ? LinkFactory.createEmptyLink() : LinkFactory.createLink(referrerUrl);

        restoreStationId(savedInstanceState);
        // The ready callback uses messageHandler, which is created only later in
        // createViewController, so this relies on onReady not firing before onCreate returns.
        setupNetworkListener();

        stationPresenter.setStation(stationId);
        stationPresenter.setTrackListener(nowPlayingListener);

        createViewController(savedInstanceState);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run removes any queued copies of itself before posting the next one. This
                // keeps at most one copy pending even after the second post in onViewCreated, and
                // the 60000 ms delay makes it repeat once a minute.
                viewController.onPause();
                handler.removeCallbacks(this);
                handler.postDelayed(this, 60000);
            }
        };
        handler.post(refreshRunnable);

        playbackObserver.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId id, Progress progress) {
                // Forwards progress for every playable id, without filtering by station.
                viewController.updatePlayback(id, progress);
            }
        });
    }

    private void createViewController(Bundle savedInstanceState) {
        viewController = new ProgrammeViewController(
                createActivityController(),
                this,
                stationId,
                StatsReporter.getInstance(getContext()),
                new DurationFormatter(getResources()),
                getResources().getInteger(R.integer.max_items_to_retrieve),
                getResources().getInteger(R.integer.max_items_to_display),
                UserIdLookup.resolveUserId(getContext()));

        // Null when there is no bundle or no key in it, and restoreState is then given null.
        Object savedState = restoreCachedState(savedInstanceState);
        viewController.restoreState(savedState);

        // Built with the restored station id, so its page title and tracking use the same station
        // as the controller.
        messageHandler = new ProgrammeMessageHandler(this, stationId);
    }

    private Object restoreCachedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only a key is kept in the bundle; the state object itself is held by the
            // ConfigChangeStore and looked up by this key.
            ControllerStateCacheImpl.CacheKey cacheKey = savedInstanceState.getParcelable("on_air_saved_state");
            if (cacheKey != null) {
                return stateCache.lookupValue(cacheKey);
            }
        }
        return null;
    }

    private Dependencies createActivityController() {
        // Uses the activity, so it needs the fragment to be attached, which holds during onCreate.
        return ComponentProvider.createDependencies(getActivity(), controllerFactory.getTaskQueue());
    }

    private void setupNetworkListener() {
        visibilityController.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                messageHandler.trackEvent(referrerInfo);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.on_air_fragment, container, false);
        // The layout root must be a PromoErrorView, or this cast throws ClassCastException.
        PromoErrorView contentView = (PromoErrorView) rootView;
        viewController.bindView(contentView);
        View scrollView = rootView.findViewById(R.id.on_air_content_scroll_view);
        // Layouts without the scroll view skip the listener.
        if (scrollView != null) {
            ((ObservableScrollView) scrollView).addScrollListener(new ObservableScrollView.OnScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldL, int oldT) {
                    // Sends the vertical scroll change. For example, it sends 20 when t moves from
                    // 100 to 120 and -20 when scrolling back.
                    handle(new IndexSelectedMsg(t - oldT));
                }
            });
        }
        return rootView;
    }

    private void restoreStationId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after the arguments are read, so a saved id wins over the one in the arguments.
            stationId = new StationId(BundledIds.getIdString(savedInstanceState, "station_id"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // programmeUpdater is null until here, so register and unregister calls work only from
        // this point until onDestroyView.
        programmeUpdater = LiveUpdaterLookup.resolveLiveUpdater(view.getContext());
        registerStationListener(stationId);
        // A second post; see the refresh runnable for how the duplicates collapse.
        handler.post(refreshRunnable);
    }

    private void registerStationListener(StationId stationId) {
        // Removing first keeps the listener registered at most once when the view is recreated.
        unregisterStationListener();
        programmeUpdater.registerListener(liveProgrammeListener, stationId);
    }

    private void unregisterStationListener() {
        programmeUpdater.unregisterListener(liveProgrammeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("station_id", stationId.stringValue());
        Object cachedState = viewController.getState();
        // The state object goes into the ConfigChangeStore and only its key goes into the bundle,
        // matching restoreCachedState.
        ControllerStateCacheImpl.CacheKey cacheKey = stateCache.cacheKeyOf(cachedState);
        outState.putParcelable("on_air_saved_state", cacheKey);
    }

    @Override
    public void onDestroyView() {
        // Stops live updates and the repeating refresh so neither reaches the controller after its
        // view is destroyed.
        unregisterStationListener();
        viewController.onViewDestroyed();
        handler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility drives the DaySelectorView, whose ready callback triggers the page tracking
        // event.
        visibilityController.setActive(isVisibleToUser);
    }

    /**
     * Called only from the listeners below, after their success checks.
     */
    private void updateTlec(TlecId tlecId, ListChange change) {
        viewController.updateTlecStatus(tlecId, change);
    }

    private void updateProgramme(ProgrammeId programmeId, ListOperation op) {
        viewController.updateDownload(programmeId, op);
    }

    private void updateStation(String station) {
        viewController.setTitle(station);
    }

    private class LiveProgrammeListener implements OnLiveProgrammeChangedListener {
        @Override
        public void onStationProgrammeChangedAndNetworkRequestAllowed() {
            // Refreshes only when a network request is allowed; the disallowed case below does
            // nothing.
            viewController.refresh();
        }

        @Override
        public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
            // ignore
        }
    }

    private class StationChangeListener implements uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry.TrackFeedListener {
        @Override
        public void onTrackFeedChanged(String station) {
            // The station string from the track feed becomes the page title.
            updateStation(station);
        }
    }

    private class TlecFetchListener implements FollowsObservable.FollowsListener {
        @Override
        public void onFollowChanged(TlecId tlecId, ListChange op, ListChangeResult changeResult) {
            // Failed follow changes are ignored, so the view keeps its previous state.
            if (changeResult == ListChangeResult.SUCCESS) {
                updateTlec(tlecId, op);
            }
        }
    }

    private class ProgrammeFetchListener implements FavouriteProgrammeObservable.FavouriteProgrammeListener {
        @Override
        public void onFavouriteChanged(ProgrammeId programmeId, ListOperation op, ListOperationResult changeResult) {
            // Same rule as for follows: only successful favourite operations update the view.
            if (changeResult == ListOperationResult.SUCCESS) {
                updateProgramme(programmeId, op);
            }
        }
    }

    private class PlayerStateListener extends PlaybackListenerAdaptor {
        @Override
        public void onPlayerStateUpdated(PlayableId playId, PlaybackState updated, PlaybackState old) {
            // Refreshes the player button on every state change, whatever the playable id or
            // states.
            viewController.refreshPlayerButton();
        }
    }

    private class ContentRefreshListener implements ListenerRegistry.Listener {
        @Override
        public void onChanged() {
            // Any change reported by this registry stops the hero updates.
            viewController.stopHeroUpdates();
        }
    }
}
