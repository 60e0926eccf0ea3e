/*
 * Shows a paged list of a collection's programmes, with an optional title header, and sends
 * analytics when the page becomes visible and when the collection record loads. onCreate reads the
 * factory arguments and builds the dependencies, a row binder and a HeaderPagedController fed by a
 * CollectionProgrammesPageLoader. It then restores saved controller state, registers playback
 * listeners that highlight the playing row, and creates the CollectionAnalyticsTracker.
 * onCreateView attaches the list and starts a collection lookup whose result goes to that tracker.
 * Unlike the brand page, there is no referrer or deep-link path: analytics always wait for the
 * visibility ready callback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsCollectionMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeFlagBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.CollectionProgrammesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.media.PlaybackState;

public final class CollectionHighlightsFragment extends BaseFragment implements HeaderHeightProvider {
    /**
     * Bundle key for the title flag; newInstanceForStation does not write it, so such fragments
     * read false.
     */
    private static String withTitleKey = "with_title";
    /**
     * Its task queue is passed to ComponentProvider.createDependencies, so the service tasks built
     * from appComponent use that queue.
     */
    private final ComponentController lifecycleHelper = new ComponentController(this, this);
    private HeaderPagedController<Programme, ListTitleView> controller;
    private MutableDependencies appComponent;
    private CollectionId collectionId;
    /**
     * Assigned late in onCreate but before onCreateView, whose collection task calls it.
     */
    private CollectionAnalyticsTracker presenter;
    /**
     * Maps controller state to a parcelable cache key on save and back to the state on restore.
     */
    private ConfigChangeStore stateHelper = new ConfigChangeStore(this);
    private AlarmSoundController playbackListeners = new AlarmSoundController(this);
    /**
     * Set up at construction, so setUserVisibleHint can reach it even if it runs before onCreate.
     */
    private final DaySelectorView visibilityHelper = new DaySelectorView(this);
    /**
     * Shared by the header listener set-up and getHeaderHeight so header text and list offset
     * agree.
     */
    private boolean showTitle;


    /**
     * Writes no station id, so onCreate reads "" and picks ProgrammeFlagBinder.withStation.
     */
    public static CollectionHighlightsFragment newInstance(String title, CollectionId collectionId, boolean showTitle) {
        CollectionHighlightsFragment collectionHighlights = new CollectionHighlightsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("collection_id", collectionId.stringValue());
        arguments.putString("collection_title", title);
        arguments.putBoolean(withTitleKey, showTitle);
        collectionHighlights.setArguments(arguments);
        return collectionHighlights;
    }

    /**
     * Writes no title flag, so the header stays off and getHeaderHeight returns 0.
     */
    public static CollectionHighlightsFragment newInstanceForStation(String title, CollectionId collectionId, StationId stationId) {
        CollectionHighlightsFragment highlights = new CollectionHighlightsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("collection_id", collectionId.stringValue());
        arguments.putString("station_id", stationId.stringValue());
        arguments.putString("collection_title", title);
        highlights.setArguments(arguments);
        return highlights;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments default to "", and the title flag to false.
        String collectionIdStr = getArguments().getString("collection_id", "");
        String stationIdStr = getArguments().getString("station_id", "");
        final String title = getArguments().getString("collection_title", "");
        showTitle = getArguments().getBoolean(withTitleKey, false);
        collectionId = new CollectionId(collectionIdStr);

        // Built before every later step in onCreate that reads appComponent.
        appComponent = ComponentProvider.createDependencies(getActivity(), lifecycleHelper.getTaskQueue());

        CollectionServices collectionServices = appComponent.getModelServices().getCollectionServices();

        DurationFormatter durationFormatter = new DurationFormatter(getResources());

        // An empty station id string gives withStation and a non-empty one gives withoutStation;
        // unlike the brand page, this binder takes no screen info.
        ProgrammeFlagBinder flagBinder = isStationIdEmpty(stationIdStr)
                ? ProgrammeFlagBinder.withStation(durationFormatter)
                : ProgrammeFlagBinder.withoutStation(durationFormatter);

        // Bundles the flag binder, image loader, click handler, UI delegate, image key lookup,
        // progress provider and stats reporter for each programme row.
        TopLevelBinder<Programme> binder = new TopLevelBinder<>(flagBinder, new ProgrammeImageLoader(appComponent), new ProgrammeClickHandler(this), appComponent.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme forObject) {
                        // getClass() is the anonymous lookup's class, so each key pairs that class
                        // with the programme's unique id.
                        return new ControllerStateKey(getClass(), forObject.getUniqueId());
                    }
                },
                new PlaybackProgressProvider(appComponent.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // The play queue context carries the collection title and a ShowHighlightsCollectionMsg,
        // and passes false where the brand page passes true.
        controller = new HeaderPagedController<>(
                appComponent,
                this,
                new CollectionProgrammesPageLoader(collectionServices, collectionId),
                binder,
                new PlayQueueContextImpl(title, new ShowHighlightsCollectionMsg(collectionId, title),
                        PlayQueueType.PLAYALL,
                        false),
                true);

        // savedInstanceState is null on first creation, so restoreState receives null.
        controller.restoreState(restoreControllerState(savedInstanceState));

        // With the flag on, the collection title is written into the header view before it
        // appears.
        if (showTitle) {
            controller.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<ListTitleView>() {
                @Override
                public void onHeaderWillAppear(ListTitleView fillMeIn) {
                    fillMeIn.setTitle(title);
                }
            });
        }

        // Progress ticks and playable changes both highlight the row whose id matches the playable
        // id's string.
        playbackListeners.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress position) {
                controller.highlightItem(playableId.stringValue());
            }
        });
        playbackListeners.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId uniqueId, PlaybackState playbackState, Playable.PlayableType playableType) {
                controller.highlightItem(uniqueId.stringValue());
            }
        });

        presenter = new CollectionAnalyticsTracker(getContext(), stationIdStr);

        // onVisible is only reached through this ready listener, which is driven by
        // setUserVisibleHint via visibilityHelper.
        visibilityHelper.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                presenter.onVisible();
            }
        });
    }

    /**
     * True for "", the default used when no station id was written.
     */
    private boolean isStationIdEmpty(String stationIdStr) {
        return stationIdStr.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view.
        View view = inflater.inflate(R.layout.vertical_programme_list_view, container, false);
        HeaderListView listView = (HeaderListView) view.findViewById(R.id.generic_list_view);
        // Top padding comes from LayoutDimens for this fragment, which also supplies the header
        // height.
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        // Attached on each view creation; onDestroyView calls onViewDestroyed to undo it.
        controller.attachView(listView);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int index) {
                // Scroll positions are forwarded as IndexSelectedMsg through handle.
                handle(new IndexSelectedMsg(index));
            }
        });

        // Runs on every view creation, so a recreated view starts a new lookup and reports the
        // collection again.
        loadCollection();

        return view;
    }

    private void loadCollection() {
        appComponent.getModelServices().getCollectionServices().createCollectionTask(collectionId, appComponent.getConfigProvider())
            .doWhile(new ServiceTask.Condition() {

                @Override
                public boolean isTrue() {
                    // The task's doWhile condition is isAdded(), tying it to the fragment being
                    // attached.
                    return isAdded();
                }
            })
            .onException(ServiceTask.nullOnException)
            .whenFinished(new ServiceTask.WhenFinished<Collection>() {
                    @Override
                    public void whenFinished(Collection result) {
                        onCollectionLoaded(result);
                    }

                    public void onCollectionLoaded(Collection collection) {
                        // presenter is non-null here because onCreate assigned it before
                        // onCreateView started this task.
                        presenter.onCollectionLoaded(collection);
                    }
                })
            .start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the list view attached in onCreateView, after the base class has torn down its
        // view.
        controller.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object state = controller.getState();
        // Only this key is put in the Bundle; stateHelper keeps the state object.
        ControllerStateCacheImpl.CacheKey stateSaver = stateHelper.cacheKeyOf(state);
        outState.putParcelable("highlights_collection_view_controller_saved_state", stateSaver);
    }

    private Object restoreControllerState(Bundle savedInstanceState) {
        Object result = null;
        if (savedInstanceState != null) {
            // Reads the key stored in onSaveInstanceState under the same name and resolves it
            // through stateHelper.
            ControllerStateCacheImpl.CacheKey cacheState = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("highlights_collection_view_controller_saved_state");
            result = stateHelper.lookupValue(cacheState);
        }
        return result;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Feeds visibility to visibilityHelper, whose ready listener calls presenter.onVisible.
        visibilityHelper.setActive(isVisibleToUser);
    }

    @Override
    public int getHeaderHeight() {
        // Gives the generic_list_top_bar_padding dimension in pixels when the title is shown,
        // otherwise 0.
        return showTitle ? getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding) : 0;
    }
}
