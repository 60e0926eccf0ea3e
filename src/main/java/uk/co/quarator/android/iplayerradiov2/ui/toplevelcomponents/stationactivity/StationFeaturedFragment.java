/*
 * Shows a station's featured promotions as a paged list and records analytics for the page and for
 * link clicks. onCreate builds a binder and a PagedController fed by
 * StationFeaturedPromotionsPageLoader, starts a station lookup that sets the play queue context,
 * then restores cached controller state. A StationHighlightsTracker receives the page view from
 * visibilityTracker's ready callback, and receives as a link click each TextMessage2 that reaches
 * the registered handler. The list view is attached in onCreateView and released in onDestroyView,
 * and playback events highlight the matching promotion.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationFeaturedSelectedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PromotionBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.PromotionProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PromotionImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.StationFeaturedPromotionsPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PromotionClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl.CacheKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView.ScrollListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;
import uk.co.quarator.android.media.PlaybackState;

public final class StationFeaturedFragment extends BaseFragment {

    /**
     * Created in onCreate and used by every later callback, including the station lookup's result
     * handlers.
     */
    private PagedController<Promotion> controller;
    /**
     * Its task queue is passed to the dependencies and to the station lookup.
     */
    private final ComponentController dataSource = new ComponentController(this, this);
    /**
     * Bundle key for the cache key of the controller state, not for the state itself.
     */
    private static final String SAVED_STATE = "station_featured_view_controller_saved_state";
    private final ConfigChangeStore stateCache = new ConfigChangeStore(this);

    /**
     * Assigned in onCreate before setupHighlights registers the callbacks that read it.
     */
    private StationHighlightsTracker highlights;

    private final DaySelectorView visibilityTracker = new DaySelectorView(this);
    private AlarmSoundController playbackListeners = new AlarmSoundController(this);


    /**
     * Stores the id string under station_id for onCreate to read back; StationPageFactory passes
     * stationId.stringValue().
     */
    public static StationFeaturedFragment newInstance(String stationId) {
        final StationFeaturedFragment fragment = new StationFeaturedFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("station_id", stationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The id stays a string for the page loader and the tracker, and is wrapped in a StationId
        // only for the station lookup.
        String stationId = arguments.getString("station_id");

        MutableDependencies dependencies = createDependencies();
        // Unlike the clips list, each cell is bound by PromotionBinder and its progress comes from
        // PromotionProgressProvider.
        TopLevelBinder<Promotion> binder = new TopLevelBinder<>(
                new PromotionBinder(false,
                        dependencies.getScreenInfo(), new DurationFormatter(getResources())),
                new PromotionImageLoader(dependencies),
                new PromotionClickHandler(this),
                dependencies.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Promotion>() {
                    @Override
                    public ControllerStateKey imageFor(Promotion item) {
                        // Inside this anonymous class getClass() is the ImageLookup class, so the
                        // key pairs that class with the promotion's unique id.
                        return new ControllerStateKey(getClass(), item.getUniqueId());
                    }
                },
                new PromotionProgressProvider(dependencies.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // Starts with PlayQueueContext.NULL until loadStationFeatured sets a labelled context.
        controller = new PagedController<>(dependencies, this, new StationFeaturedPromotionsPageLoader(dependencies, stationId), binder, PlayQueueContext.NULL);
        loadStationFeatured(dependencies.getModelServices().getStationsServices(), stationId);
        // Restoring happens after the lookup has been started; without a saved bundle the state
        // passed is null.
        controller.restoreState(restoreViewState(savedInstanceState));

        // The tracker formats its page title from this id once, when it is constructed.
        highlights = new StationHighlightsTracker(stationId, this);
        setupHighlights();
        // A progress update or a change of playable highlights the row whose id equals the
        // playable id string.
        playbackListeners.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                controller.highlightItem(playableId.stringValue());
            }
        });
        playbackListeners.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType playableType) {
                controller.highlightItem(playableId.stringValue());
            }
        });
    }

    /**
     * Both outcomes attach the same StationFeaturedSelectedMessage and differ only in the label,
     * which has an empty station name when the lookup fails.
     */
    private void loadStationFeatured(final StationsServices stationsServices, String stationId) {
        StationId id = new StationId(stationId);
        final StationFeaturedSelectedMessage message = new StationFeaturedSelectedMessage(id);
        stationsServices.createStationTask(id, dataSource.getTaskQueue())
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return isAdded();
                    }
                }).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                controller.setPlayQueueContext(new PlayQueueContextImpl(getResources().getString(R.string.station_featured_playqueue_context_label, ""), message, PlayQueueType.PLAYALL, false));
            }
        })
                .whenFinished(new ServiceTask.WhenFinished<Station>() {
                    @Override
                    public void whenFinished(Station station) {
                        controller.setPlayQueueContext(new PlayQueueContextImpl(getResources().getString(R.string.station_featured_playqueue_context_label, station.getShortTitle()), message, PlayQueueType.PLAYALL, false));
                    }
                }).start();
    }

    /**
     * Dependencies are built on this fragment's task queue, the same queue given to the station
     * lookup.
     */
    private MutableDependencies createDependencies() {
        return ComponentProvider.createDependencies(getActivity(), dataSource.getTaskQueue());
    }

    /**
     * Page views come from visibilityTracker's ready callback; link clicks come from TextMessage2
     * messages.
     */
    private void setupHighlights() {
        visibilityTracker.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                highlights.trackPageView();
            }
        });
        registerFeaturedListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.vertical_programme_list_view, container, false);
        // The cast requires generic_list_view in this layout to be a GenericListViewImpl, or it
        // throws ClassCastException.
        GenericListViewImpl genericListView = (GenericListViewImpl) inflate.findViewById(R.id.generic_list_view);
        genericListView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        controller.attachView(genericListView);
        genericListView.setScrollListener(new ScrollListener() {
            @Override
            public void onScrolled(int verticalScrollOffset) {
                // Each scroll passes the vertical offset, wrapped in an IndexSelectedMsg, to
                // handle.
                handle(new IndexSelectedMsg(verticalScrollOffset));
            }
        });
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller outlives this view, so it must let go of it before the next onCreateView
        // attaches a new one.
        controller.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a key from stateCache is parcelled; restoreViewState swaps it back for the state in
        // the next onCreate.
        Object state = controller.getState();
        outState.putParcelable(SAVED_STATE, stateCache.cacheKeyOf(state));
    }

    /**
     * Returns null without a saved bundle; otherwise the value stateCache holds for the key
     * written by onSaveInstanceState.
     */
    private Object restoreViewState(Bundle savedInstanceState) {
        Object state = null;
        if (savedInstanceState != null) {
            CacheKey key = (CacheKey) savedInstanceState.get(SAVED_STATE);
            state = stateCache.lookupValue(key);
        }
        return state;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps visibilityTracker in step with whether the page is visible to the user.
        visibilityTracker.setActive(isVisibleToUser);
    }

    /**
     * Each TextMessage2 is recorded as a link click, with its text as the URL, and is then handed
     * unchanged to handleUnhandled.
     */
    private void registerFeaturedListener() {
        this.<TextMessage2>registerHandler(TextMessage2.class, new MessageBus.Handler2<TextMessage2>() {
            @Override
            public void handle(TextMessage2 message) {
                highlights.trackLinkClick(message.getText());
                handleUnhandled(message);
            }
        });
    }
}
