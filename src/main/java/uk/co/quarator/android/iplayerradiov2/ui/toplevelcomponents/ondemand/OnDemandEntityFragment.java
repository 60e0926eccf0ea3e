/*
 * Shows one on-demand programme page, either for a single programme or for a TLEO's episodes, in
 * one of two layouts chosen by an is_clips flag in the fragment arguments. The factory methods
 * write the ids into the arguments. onAttach reads the flag and builds the matching
 * OnDemandEntityController and its list controllers, onCreate tells that controller what to show,
 * and onViewCreated binds each list controller that exists to its module view. Follow, favourite,
 * download, track-feed, playback and resume callbacks are forwarded to viewController, while
 * download bus messages go to the downloads manager. Playback progress scrolls every list
 * controller present to the playing item.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ServiceLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.j.analytics.DownloadAnalytics;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page.ProgrammePageErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSubtitleBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSynopsisBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ControllerBinder;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DownloadBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackForwarder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackServiceBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackStatusBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.TrackFeedBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeCardPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeTilePresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.ProgrammeDownloadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ondemand.entity.OnDemandEntityController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.PageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.ProgrammeListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.SeeAllMessageFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

/**
 * Listens for follow and favourite changes so that successful ones can be passed on to the page
 * controller.
 */
public final class OnDemandEntityFragment extends BaseFragment implements FavouriteProgrammeObservable.FavouriteProgrammeListener, FollowsObservable.FollowsListener {

    private static final String TAG = OnDemandEntityFragment.class.getSimpleName();

    /**
     * Programme-page factory. The referrer URL is stored only when the link is valid, so otherwise
     * onCreate sees a null referrer and falls back to an empty link.
     */
    public static OnDemandEntityFragment newInstance(ProgrammeId programmeId, LinkFactory.Link referrer) {
        OnDemandEntityFragment fragment = new OnDemandEntityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("programme_id", programmeId.stringValue());
        if (referrer.isValid()) {
            bundle.putString("referrer", referrer.getUrl());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as newInstance plus is_clips=true, which makes onAttach build the clips-only
     * controller instead of the series/episodes one.
     */
    public static Fragment newClipsInstance(ProgrammeId programmeId, LinkFactory.Link referrer) {
        OnDemandEntityFragment fragment = new OnDemandEntityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("programme_id", programmeId.stringValue());
        bundle.putBoolean("is_clips", true);
        if (referrer.isValid()) {
            bundle.putString("referrer", referrer.getUrl());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Package-private factory for a TLEO. No referrer and no is_clips flag are stored, so the
     * episodes layout is used and onCreate registers an empty link.
     */
    static OnDemandEntityFragment newInstance(TlecId tlecId) {
        OnDemandEntityFragment fragment = new OnDemandEntityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tleo_id", tlecId.stringValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assigned in onAttach; the listeners and message handlers below dereference it, so they
     * expect the fragment to be attached.
     */
    private OnDemandEntityController viewController;
    /**
     * The three list controllers stay null unless the chosen layout creates them: the clips layout
     * sets only clipsController, and the episodes layout sets all three. The null checks in
     * onViewCreated and in the progress listener rely on this.
     */
    private ProgrammeListController clipsController;
    private ProgrammeListController episodesController;
    private ProgrammeListController seriesController;

    /**
     * Resolved in onAttach before the view controller is built, because it is passed into
     * OnDemandEntityController.
     */
    private BitrateProvider mediaSelector;
    /**
     * Read from the arguments in onAttach with a default of false, so only newClipsInstance
     * selects the clips layout.
     */
    private boolean isClips;

    /**
     * Its task queue backs every Dependencies that createControllerContext builds.
     */
    private final ComponentController componentHolder = new ComponentController(this, this);

    /**
     * Holds controller state across configuration changes; both layouts register with it under the
     * same key.
     */
    private final ConfigChangeStore saveStateHelper = new ConfigChangeStore(this);
    private final PlaybackForwarder playbackListenerRegistry = new PlaybackForwarder(this);
    private final AlarmSoundController progressListenerRegistry = new AlarmSoundController(this);
    /**
     * Resolved from the activity in onAttach; the download bus messages enqueue and cancel through
     * it.
     */
    private DownloadManager downloadsManager;
    /**
     * Records download adds and removals before the downloads manager acts on them.
     */
    private final DownloadAnalytics watchlist = new DownloadAnalytics(this);

    //Adapters
    private ControllerBinder.ViewProvider<ProgrammePageErrorView> viewAdapter = new ControllerBinder.ViewProvider<ProgrammePageErrorView>() {
        // Looks the error view up again on each call, so it only returns a view while the
        // fragment's view hierarchy exists.
        @Override public ProgrammePageErrorView getView() {
            return findView();
        }

        private ProgrammePageErrorView findView() {
            return findEpisodeView();
        }
    };

    private TopLevelBinder.ImageLookup<Programme> programmeUniqueIdMapper = new TopLevelBinder.ImageLookup<Programme>() {
        // The key combines getClass() of this anonymous mapper, not of the fragment, with the
        // programme's unique id, so keys from this mapper differ only by programme.
        @Override public ControllerStateKey imageFor(Programme programme) {
            return new ControllerStateKey(getClass(), programme.getUniqueId());
        }
    };

    /**
     * Failed follow changes are dropped; only SUCCESS updates the page.
     */
    @Override public void onFollowChanged(TlecId tlecId, ListChange listChange, ListChangeResult result) {
        if (result == ListChangeResult.SUCCESS) {
            viewController.onFollowChanged(tlecId, listChange);
        }
    }

    /**
     * Same filter as for follows: only successful favourite operations reach the controller.
     */
    @Override public void onFavouriteChanged(ProgrammeId programmeId, ListOperation listOperation, ListOperationResult result) {
        if (result == ListOperationResult.SUCCESS) {
            viewController.onFavouriteChanged(programmeId, listOperation);
        }
    }

    /**
     * Removing a download: the removal is recorded first, then the download is cancelled by the
     * programme's id string.
     */
    @MessageSubscriber.Subscribe
    private void onMsg(ProgrammeDownloadController.DeleteDownloadMsg msg) {
        Programme programme = msg.getProgramme();
        watchlist.trackProgrammeRemove(programme);
        String programmeId = programme.getId().stringValue();
        downloadsManager.cancel(programmeId);
    }

    /**
     * A track message from the bus is handed to the controller for sharing.
     */
    @MessageSubscriber.Subscribe
    private void onMsg(TrackMessage trackFeedChangedMessage) {
        viewController.shareTrack(trackFeedChangedMessage.getTrack());
    }

    /**
     * Adding a download: the add is recorded, then the whole Programme is queued, whereas
     * cancelling takes only the id string.
     */
    @MessageSubscriber.Subscribe
    private void onMsg(ProgrammeDownloadController.DownloadProgrammeMsg msg) {
        Programme programme = msg.getProgramme();
        watchlist.trackProgrammeAdd(programme);
        downloadsManager.addProgramme(programme);
    }

    /**
     * The binders are attached in the constructor, before any lifecycle call. The track-feed,
     * download and resume listeners reach viewController, which exists only after onAttach.
     */
    public OnDemandEntityFragment() {
        TrackFeedBinder.bindTrackFeed(this, new ListenerRegistry.TrackFeedListener() {
            @Override public void onTrackFeedChanged(String track) {
                viewController.updateTrackList(track);
            }
        });

        PlaybackStatusBinder.bindPlayback(this, this);
        PlaybackServiceBinder.bindPlayback(this, this);
        DownloadBinder.bindDownloads(this, new DownloadsListener());
        uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio.ControllerBinder.bindActivityCallbacks(this, new ResumeListener());
    }

    /**
     * Forwards each download queue event to the view controller, mostly as just the item id.
     */
    private class DownloadsListener implements DownloadListener {

        @Override public void onStarted(DownloadQueueItem item) {
            viewController.onDownloadStarted(item.getItemId());
        }

        @Override public void onCompleted(DownloadQueueItem item) {
            viewController.onDownloadCompleted(item.getItemId());
        }

        @Override public void onAdded(DownloadQueueItem item) {
            viewController.onDownloadAdded(item.getItemId());
        }

        /**
         * Progress passes the whole item and only the percentage taken from DownloadProgress.
         */
        @Override public void onProgress(DownloadQueueItem item, DownloadProgress progress) {
            viewController.onDownloadProgressChanged(item, progress.getPercent());
        }

        @Override public void onDeleted(DownloadQueueItem item) {
            viewController.onDownloadDeleted(item.getItemId());
        }

        /**
         * Errors are forwarded together with their event, as an update.
         */
        @Override public void onError(DownloadQueueItem item, DownloadEvent event) {
            viewController.onDownloadUpdated(item.getItemId(), event);
        }

        @Override public void onStopped(DownloadQueueItem item, DownloadEvent event) {
            // The stop event is not forwarded, only the item id.
            viewController.onDownloadStopped(item.getItemId());
        }

    }

    /**
     * Activity-callback listener: any change pauses the page view.
     */
    private class ResumeListener implements uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.ListenerRegistry.Listener {

        @Override public void onChanged() {
            viewController.onPauseView();
        }

    }

    /**
     * Runs after onAttach, so viewController and isClips are already set here. A programme id
     * takes precedence over a TLEO id, and empty strings count as missing. When neither id is
     * present, the controller is given nothing to show.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing referrer becomes an empty link for the event tracker.
        String referrer = getArguments().getString("referrer");
        OnDemandEventTracker.register(this, (referrer == null) ? LinkFactory.createEmptyLink() : LinkFactory.createLink(referrer), isClips);

        String programmeId = getArguments().getString("programme_id");
        ProgrammeId pid = null;

        if (programmeId != null && !programmeId.equals("")) {
            pid = new ProgrammeId(programmeId);
        }

        String tleoId = getArguments().getString("tleo_id");
        TlecId tli = null;
        if (tleoId != null && !tleoId.equals("")) {
            tli = new TlecId(getArguments().getString("tleo_id"));
        }

        if (pid != null) {
            viewController.showProgramme(pid);
        } else if (tli != null) {
            viewController.setEpisodesTlec(tli);
        }

        // Any player state change resumes the hero. Of the playback errors, only a forbidden
        // media-selector request stops it; the others are ignored.
        playbackListenerRegistry.setListener(new PlaybackListenerAdaptor() {
            @Override
            public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState, PlaybackState oldState) {
                viewController.resumeHero();
            }

            @Override public void onPlaybackError(PlayableId playableId, PlaybackListener.ErrorReason errorReason) {
                if(errorReason == PlaybackListener.ErrorReason.MEDIA_SELECTOR_REQUEST_FORBIDDEN) {
                    viewController.stopHero();
                }
            }
        });

        // On each progress update, every list controller that this layout created scrolls to the
        // playable.
        progressListenerRegistry.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                if (seriesController != null) {
                    seriesController.scrollToPlayable(playableId);
                }

                if (episodesController != null) {
                    episodesController.scrollToPlayable(playableId);
                }

                if (clipsController != null) {
                    clipsController.scrollToPlayable(playableId);
                }
            }
        });
    }

    /**
     * The order matters here: mediaSelector and isClips must be set before createViewController,
     * which reads both. The arguments were set by the factory methods.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        mediaSelector = ServiceLookup.resolveService(getActivity());
        isClips = getArguments().getBoolean("is_clips", false);
        viewController = createViewController();
        downloadsManager = DownloadsLookup.resolveDownloads(activity);
    }

    /**
     * Both layouts inflate the same episode_view layout; onViewCreated decides which modules get
     * bound.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.episode_view, container, false);
    }

    /**
     * Binds each list controller that exists to its module in the inflated layout; in the clips
     * layout only clips_view is bound.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(seriesController != null) {
            ModuleView seriesListView = (ModuleView) view.findViewById(R.id.series_list_view);
            seriesController.bindView(seriesListView);
        }

        if (episodesController != null) {
            ModuleView moreEpisodesListView = (ModuleView) view.findViewById(R.id.more_episodes_module_list_view);
            episodesController.bindView(moreEpisodesListView);
        }

        if (clipsController != null) {
            ModuleView clipsListView = (ModuleView) view.findViewById(R.id.clips_view);
            clipsController.bindView(clipsListView);
        }
    }

    /**
     * isClips chooses the layout; false, the default, gives the series, episodes and clips lists.
     */
    private OnDemandEntityController createViewController() {
        if (!isClips) {
            return createEpisodesViewController();
        }

        return createClipsViewController();
    }

    /**
     * Clips layout: a card presenter and a single clips list. Tapping a card sends the programme
     * id as a ProgrammeIdMsg through handle().
     */
    private OnDemandEntityController createClipsViewController() {

        final ProgrammeCardPresenter clipPresenter = new ProgrammeCardPresenter(
            this,
            new ProgrammeActions() {
                @Override public void loadProgramme(ProgrammeId programmeId) {
                    requestProgrammeView(programmeId);
                }
            },
            createControllerContext().getScreenInfo());

        List<ProgrammeListController> listControllers = new ArrayList<>();

        clipsController = createClipsController();
        listControllers.add(clipsController);

        // Built with create, whereas the episodes layout uses createInstance; the last argument is
        // the DownloadQueue from UserIdLookup.
        OnDemandEntityController controller = OnDemandEntityController.create(
            createControllerContext(),
            this,
            mediaSelector,
            clipPresenter,
            listControllers,
            UserIdLookup.resolveUserId(getContext())
            );

        // Registers the controller for saved-state restore and uses viewAdapter to find its view.
        ControllerBinder<ProgrammePageErrorView> stateRestorer = new ControllerBinder<>(this, controller, viewAdapter);
        stateRestorer.configure(saveStateHelper, "episode_view_controller_saved_state");

        return controller;
    }

    /**
     * Episodes layout: a tile presenter and three lists, added in the order series, episodes,
     * clips.
     */
    private OnDemandEntityController createEpisodesViewController() {
        DownloadQueue downloadQueue = UserIdLookup.resolveUserId(getContext());

        ControllerBinder<ProgrammePageErrorView> stateRestorer;

        ProgrammeTilePresenter presenter = new ProgrammeTilePresenter(createControllerContext().getScreenInfo(), this);

        List<ProgrammeListController> listControllers = new ArrayList<>();

        seriesController = createSeriesController(ProgrammeListController.ListMode.SERIES);
        listControllers.add(seriesController);

        episodesController = createSeriesController(ProgrammeListController.ListMode.EPISODES);
        listControllers.add(episodesController);

        clipsController = createClipsController();
        listControllers.add(clipsController);

        OnDemandEntityController controller = OnDemandEntityController.createInstance(
            createControllerContext(),
            this,
            mediaSelector,
            presenter,
            listControllers,
            downloadQueue);

        stateRestorer = new ControllerBinder<>(this, controller, viewAdapter);
        stateRestorer.configure(saveStateHelper, "episode_view_controller_saved_state");
        return controller;
    }

    /**
     * Builds a list for SERIES or EPISODES mode. Both modes use the synopsis binder, a see-all
     * message of ViewAllEpisodesMsg, and pages from createLimitedMoreEpisodesTask, with
     * max_items_to_retrieve and max_items_to_display as the two integer limits.
     */
    private ProgrammeListController createSeriesController(ProgrammeListController.ListMode listMode) {
        return new ProgrammeListController(
            createControllerContext(),
            this,
            new TopLevelBinder<>(
                    new ProgrammeSynopsisBinder(createControllerContext().getScreenInfo(), new DurationFormatter(getResources())),
                    new ProgrammeThumbnailLoader(createControllerContext()),
                    new ProgrammeClickHandler(this),
                    createControllerContext().getUiDelegate(),
                    programmeUniqueIdMapper,
                    new PlaybackProgressProvider(createControllerContext().getPlaybackStateService()),
                    StatsReporter.getInstance(getContext())
                    ),
            new SeeAllMessageFactory() {
                @Override
                public BaseMessage createSeeAllMessage(TlecId item) {
                    return new ViewAllEpisodesMsg(item);
                }
            },
            new PageLoader() {
                // Builds the page task on demand from a new controller context, for the given TLEO
                // and item cap.
                @Override public TaskQueue<Page<Programme>> fetchPage(TlecId tlecId, int maxItems) {
                    return createControllerContext().getModelServices().getProgrammeServices().createLimitedMoreEpisodesTask(tlecId, maxItems);
                }
            },
            getResources().getInteger(R.integer.max_items_to_retrieve),
            getResources().getInteger(R.integer.max_items_to_display),
            listMode);
    }

    /**
     * Clips list: it uses the subtitle binder instead of the synopsis binder, ViewAllClipsMsg for
     * see-all and createLimitedClipsTask for pages. It passes max_items_to_display for both
     * integer limits, where the series list passes max_items_to_retrieve first.
     */
    private ProgrammeListController createClipsController() {

        return new ProgrammeListController(
            createControllerContext(),
            this,
            new TopLevelBinder<>(
                new ProgrammeSubtitleBinder(new DurationFormatter(getResources())),
                new ProgrammeThumbnailLoader(createControllerContext()),
                new ProgrammeClickHandler(this),
                createControllerContext().getUiDelegate(),
                programmeUniqueIdMapper,
                new PlaybackProgressProvider(createControllerContext().getPlaybackStateService()),
                StatsReporter.getInstance(getContext())
            ),
            new SeeAllMessageFactory() {
                @Override public BaseMessage createSeeAllMessage(TlecId item) {
                    return new ViewAllClipsMsg(item);
                }
            },
            new PageLoader() {
                @Override public TaskQueue<Page<Programme>> fetchPage(TlecId tlecId, int maxItems) {
                    return createControllerContext().getModelServices().getProgrammeServices().createLimitedClipsTask(tlecId, maxItems);
                }
            },
            getResources().getInteger(R.integer.max_items_to_display),
            getResources().getInteger(R.integer.max_items_to_display),
            ProgrammeListController.ListMode.CLIPS
        );
    }

    /**
     * Sends the programme id through the fragment's own message handling.
     */
    private void requestProgrammeView(ProgrammeId programmeId) {
        handle(new ProgrammeIdMsg(programmeId));
    }

    /**
     * Searches the fragment's root view, so it works only while that view exists.
     */
    private ProgrammePageErrorView findEpisodeView() {
        return (ProgrammePageErrorView) getView().findViewById(R.id.episode_view_impl);
    }

    /**
     * Built on each call from the current activity and componentHolder's task queue, so it needs
     * the fragment to be attached.
     */
    private Dependencies createControllerContext() {
        return ComponentProvider.createDependencies(getActivity(), componentHolder.getTaskQueue());
    }
}
