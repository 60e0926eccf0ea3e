/*
 * Shows a station's most popular programmes as a paged list with an optional title header, and
 * highlights whatever is playing. onCreate builds a HeaderPagedController fed by a
 * StationMostPopularPageLoader and a TopLevelBinder, and restores the controller's earlier state.
 * It then starts a station fetch whose result sets the play-queue context label and, when a title
 * is wanted, the header text. onCreateView attaches each newly inflated list to that same
 * controller and onDestroyView lets it go, so the controller lives as long as the fragment, not
 * the view. Controller state survives recreation in a ConfigChangeStore, with only its cache key
 * written to the saved bundle.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewStationMostPopularMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeStationBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.StationMostPopularPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.HeadedGenericListViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.media.PlaybackState;

public final class StationMostPopularFragment extends BaseFragment implements HeaderHeightProvider {

    /**
     * Packs the station id and title flag under "station_id" and "with_title", the same keys
     * onCreate and readStationId read back, so the two sides must change together.
     */
    private static StationMostPopularFragment newInstance(StationId stationId, boolean withTitle) {
        StationMostPopularFragment fragment = new StationMostPopularFragment();
        Bundle args = new Bundle();
        args.putString("station_id", stationId.stringValue());
        args.putBoolean("with_title", withTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only public factory, so fragments made through it always have withTitle false and
     * getHeaderHeight returns 0.
     */
    public static StationMostPopularFragment newInstance(StationId stationId) {
        return newInstance(stationId, false);
    }

    /**
     * Its task queue is shared by the dependencies from getComponents and by the station fetch in
     * fetchStation.
     */
    private final ComponentController lifecycleBinder = new ComponentController(this, this);
    private final ConfigChangeStore stateCacheHelper = new ConfigChangeStore(this);
    private final DaySelectorView visibilityNotifier = new DaySelectorView(this);
    private final StationMostPopularTracker analytics = new StationMostPopularTracker(this);
    private final AlarmSoundController playbackEvents = new AlarmSoundController(this);

    /**
     * Created in onCreate and used by every later lifecycle method and async callback, so nothing
     * may touch it before onCreate has run.
     */
    private HeaderPagedController<Programme, ListTitleView> programmeController;
    /**
     * Stays StationId.NULL when the arguments carry no "station_id" string.
     */
    private StationId stationId = StationId.NULL;
    private boolean withTitle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dependencies components = getComponents();
        readStationId();

        if (getArguments().getBoolean("with_title", false)) {
            withTitle = true;
        }

        MostPopularServices mostPopularServices = components.getModelServices().getMostPopularServices();
        // Binds each programme cell without a station name, formats durations from resources,
        // loads thumbnails, routes clicks back to this fragment and reads playback progress from
        // the playback state service.
        TopLevelBinder<Programme> binder = new TopLevelBinder<Programme>(ProgrammeStationBinder.withoutStation(components.getScreenInfo(), new DurationFormatter(getResources())),
                new ProgrammeThumbnailLoader(components),
                new ProgrammeClickHandler(this),
                components.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme data) {
                        // getClass() here is called on the anonymous ImageLookup, so the key pairs
                        // that class with the programme's unique id.
                        return new ControllerStateKey(getClass(), data.getUniqueId());
                    }
                },
                new PlaybackProgressProvider(components.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // Starts with PlayQueueContext.NULL, which fetchStation replaces whether the station loads
        // or fails; the loader pages results for stationId, so readStationId must already have
        // run.
        programmeController = new HeaderPagedController<Programme, ListTitleView>(components, this,
                new StationMostPopularPageLoader(mostPopularServices, stationId),
                binder,
                PlayQueueContext.NULL,
                true);
        // restoreSavedState gives null on first creation, so the controller is then handed null.
        programmeController.restoreState(restoreSavedState(savedInstanceState));

        // Runs only after programmeController exists, because both the failure and success
        // callbacks of the fetch write to it.
        fetchStation(components.getModelServices().getStationsServices(), stationId);
        setUpTracking();

        // Listen to progress updates from playback events
        playbackEvents.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId id, Progress progress) {
                // Both playback listeners highlight by the playable id's string, so progress ticks
                // and playable changes mark the same row.
                programmeController.highlightItem(id.stringValue());
            }
        });

        // Listen to currently playing item so we can highlight it in the list
        playbackEvents.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId id, PlaybackState state, Playable.PlayableType playableType) {
                programmeController.highlightItem(id.stringValue());
            }
        });
    }

    private void fetchStation(StationsServices stationsServices, final StationId stationId) {
        // The task runs on lifecycleBinder's queue, the same one the fragment's dependencies use.
        stationsServices.createStationTask(stationId, lifecycleBinder.getTaskQueue())
            .doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    // Both callbacks call getResources(), which throws on a fragment that is not
                    // attached, so the task is tied to isAdded().
                    return isAdded();
                }
            })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    // On failure the label is formatted with an empty station name, so Play All
                    // still gets a context, but no header listener is set and a titled header
                    // keeps no text from here.
                    programmeController.setPlayQueueContext(new PlayQueueContextImpl(
                        getResources().getString(R.string.station_most_popular_playqueue_context_label, ""),
                        new ViewStationMostPopularMsg(stationId),
                        PlayQueueType.PLAYALL,
                        false
                    ));
                }
            })
            .whenFinished(new ServiceTask.WhenFinished<Station>() {
                @Override
                public void whenFinished(Station model) {
                    onStationLoaded(model);
                }
                public void onStationLoaded(Station station) {
                    // The station's short title fills the label format, and the same string is
                    // reused as the header title below.
                    final String playbackContextTitle = getResources().getString(R.string.station_most_popular_playqueue_context_label, station.getShortTitle());
                    programmeController.setPlayQueueContext(new PlayQueueContextImpl(
                            playbackContextTitle,
                            new ViewStationMostPopularMsg(stationId),
                            PlayQueueType.PLAYALL,
                            false
                        ));

                    if (withTitle) {
                        // The listener runs each time the header is about to show, so a recycled
                        // header view is given the title again.
                        programmeController.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<ListTitleView>() {
                            @Override
                            public void onHeaderWillAppear(ListTitleView titleView) {
                                titleView.setTitle(playbackContextTitle);
                            }
                        });
                    }
                }
            })
            .start();
    }

    private void readStationId() {
        String stationIdString = getArguments().getString("station_id");
        // Without this check a missing argument would leave stationId as StationId.NULL rather
        // than build an id from null.
        if(stationIdString != null) {
            stationId = new StationId(stationIdString);
        }
    }

    private void setUpTracking() {
        // The page view is reported when the notifier's ready listener fires; the notifier is fed
        // visibility through setActive in setUserVisibleHint.
        visibilityNotifier.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                analytics.trackPageView(stationId);
            }
        });
    }

    private Dependencies getComponents() {
        return ComponentProvider.createDependencies(getActivity(), lifecycleBinder.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.vertical_programme_list_view, container, false);
        // The layout must hold a HeadedGenericListViewImpl under generic_list_view, or this cast
        // fails.
        HeadedGenericListViewImpl<ListTitleView> listView = (HeadedGenericListViewImpl<ListTitleView>) inflate.findViewById(R.id.generic_list_view);
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        programmeController.attachView(listView);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int firstVisibleItem) {
                // Forwards the first visible row index through handle as an IndexSelectedMsg on
                // every scroll report.
                handle(new IndexSelectedMsg(firstVisibleItem));
            }
        });
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the controller release the destroyed list; the next onCreateView attaches a new one
        // to the same controller.
        programmeController.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object stateToSave = programmeController.getState();
        // The bundle holds only the parcelable cache key; the state object itself stays in the
        // ConfigChangeStore, looked up again in restoreSavedState under the same key string.
        outState.putParcelable("station_most_popular_view_controller_saved_state", stateCacheHelper.cacheKeyOf(stateToSave));
    }

    private Object restoreSavedState(Bundle savedInstanceState) {
        Object restoredState = null;
        if (savedInstanceState != null) {
            // The cast must match the key type returned by cacheKeyOf in onSaveInstanceState.
            ControllerStateCacheImpl.CacheKey key = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("station_most_popular_view_controller_saved_state");
            restoredState = stateCacheHelper.lookupValue(key);
        }
        return restoredState;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityNotifier.setActive(isVisibleToUser);
    }

    @Override
    public int getHeaderHeight() {
        // With a title it reserves generic_list_top_bar_padding pixels for the header, otherwise
        // 0.
        return withTitle ?
                getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding) :
                0;
    }
}
