/*
 * Shows a paged list of a brand's programmes, with an optional title header, and sends analytics
 * when the page becomes visible and when the brand's programme record loads. onCreate reads the
 * arguments written by the two factory methods and builds the dependencies, a row binder and a
 * HeaderPagedController fed by a BrandProgrammesPageLoader. It then restores saved controller
 * state and registers playback listeners that highlight the playing row. onCreateView attaches the
 * list to the controller and starts the programme lookup whose result goes to the
 * ProgrammeAnalyticsTracker. Controller state crosses configuration changes as a cache key in the
 * Bundle, not as the state object itself.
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
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsBrandMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeStationBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory.Link;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.BrandProgrammesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.media.PlaybackState;

public final class BrandHighlightsFragment extends BaseFragment implements HeaderHeightProvider {
    /**
     * Bundle key for the title flag; only newInstance writes it, so a fragment from
     * newInstanceForStation reads false in onCreate.
     */
    private static String withTileKey = "with_tile";
    /**
     * Its task queue is passed to ComponentProvider.createDependencies in onCreate, so the service
     * tasks built from appComponent use that queue.
     */
    private final ComponentController               lifecycleHelper = new ComponentController(this, this);
    private HeaderPagedController<Programme, ListTitleView> controller;
    private MutableDependencies                     appComponent;
    private BrandId                                 brandId;
    /**
     * Built in onCreate; receives onVisible and onProgrammeLoaded calls.
     */
    private ProgrammeAnalyticsTracker               presenter;
    /**
     * Turns controller state into a parcelable cache key in onSaveInstanceState and back into the
     * state in restoreControllerState.
     */
    private ConfigChangeStore                       stateHelper      = new ConfigChangeStore(this);
    /**
     * playbackListeners holds the two highlight listeners added in onCreate; visibilityHelper is
     * set up at construction, so setUserVisibleHint can reach it even if it runs before onCreate.
     */
    private AlarmSoundController                    playbackListeners = new AlarmSoundController(this);private final DaySelectorView visibilityHelper  = new DaySelectorView(this);
    /**
     * Read by both the header listener set-up in onCreate and getHeaderHeight, so the header text
     * and the list offset agree.
     */
    private boolean showTitle = false;


    /**
     * Writes no station id, so onCreate reads "" for it and isStationIdEmpty returns true.
     */
    public static BrandHighlightsFragment newInstance(BrandId brandId, String title, boolean showTitle) {
        BrandHighlightsFragment brandHighlights = new BrandHighlightsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("brand_id", brandId.stringValue());
        arguments.putString("brand_title", title);
        arguments.putBoolean(withTileKey, showTitle);
        brandHighlights.setArguments(arguments);
        return brandHighlights;
    }

    /**
     * Writes no title flag, so the header title stays off and getHeaderHeight returns 0.
     */
    public static BrandHighlightsFragment newInstanceForStation(String title, BrandId brandId, StationId stationId) {
        BrandHighlightsFragment brandHighlights = new BrandHighlightsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("brand_id", brandId.stringValue());
        arguments.putString("brand_title", title);
        arguments.putString("station_id", stationId.stringValue());
        brandHighlights.setArguments(arguments);
        return brandHighlights;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing string arguments default to "", and the title flag defaults to false.
        String brandIdStr = getArguments().getString("brand_id", "");
        final String title = getArguments().getString("brand_title", "");
        String stationIdStr = getArguments().getString("station_id", "");
        showTitle = getArguments().getBoolean(withTileKey, false);
        String deepLinkAttribute = getArguments().getString("referrer");
        // A missing referrer argument maps to LinkFactory.createEmptyLink() rather than passing
        // null into createLink.
        final Link referrer = deepLinkAttribute == null ? LinkFactory.createEmptyLink() : LinkFactory.createLink(deepLinkAttribute);

        presenter = new ProgrammeAnalyticsTracker(getContext(), stationIdStr, referrer);
        brandId = new BrandId(brandIdStr);

        // The dependencies are built here, before every later step in onCreate that reads
        // appComponent.
        appComponent = ComponentProvider.createDependencies(getActivity(), lifecycleHelper.getTaskQueue());

        CollectionServices collectionServices = appComponent.getModelServices().getCollectionServices();

        DurationFormatter durationFormatter = new DurationFormatter(getResources());

        // The choice rests only on the station id string: "" (as from newInstance) gives
        // withStation, any station id (as from newInstanceForStation) gives withoutStation.
        ProgrammeStationBinder flagBinder = isStationIdEmpty(stationIdStr)
                ? ProgrammeStationBinder.withStation(appComponent.getScreenInfo(), durationFormatter)
                : ProgrammeStationBinder.withoutStation(appComponent.getScreenInfo(), durationFormatter);
        // Combines the flag binder, image loader, click handler, UI delegate, image key lookup,
        // playback progress and stats reporter into the binder for each programme row.
        TopLevelBinder<Programme> binder = new TopLevelBinder<>(flagBinder, new ProgrammeImageLoader(appComponent), new ProgrammeClickHandler(this), appComponent.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme forObject) {
                        // getClass() here is the anonymous lookup's class, not the fragment's, so
                        // each key pairs that class with the programme's unique id.
                        return new ControllerStateKey(getClass(), forObject.getUniqueId());
                    }
                },
                new PlaybackProgressProvider(appComponent.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // The play queue context carries the brand title and a ShowHighlightsBrandMsg for this
        // brand, so it is tied to this brand's list.
        controller = new HeaderPagedController<>(
                appComponent,
                this,
                new BrandProgrammesPageLoader(collectionServices,
                        brandId),
                binder,
                new PlayQueueContextImpl(title, new ShowHighlightsBrandMsg(brandId, title), PlayQueueType.PLAYALL, true),
                true);

        // On first creation savedInstanceState is null, so restoreState receives null.
        controller.restoreState(restoreControllerState(savedInstanceState));

        // The header listener is set only when the flag is on; it writes the brand title into the
        // ListTitleView before the header appears.
        if (showTitle) {
            controller.setHeaderListener(new HeaderAwareView.HeaderWillAppearListener<ListTitleView>() {
                @Override
                public void onHeaderWillAppear(ListTitleView fillMeIn) {
                    fillMeIn.setTitle(title);
                }
            });
        }

        // Both listeners highlight the row whose id equals the playable id's string, one on
        // progress ticks and one when the playable changes.
        playbackListeners.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress position) {
                controller.highlightItem(playableId.stringValue());
            }
        });

        playbackListeners.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState state, Playable.PlayableType type) {
                controller.highlightItem(playableId.stringValue());
            }
        });

        // Deep links report straight away; otherwise wait until the page is visible to the user.
        if (getArguments().getBoolean("deep_link")) {
            presenter.onVisible();
        } else {
            // getBoolean returns false when deep_link is absent, and neither factory writes it, so
            // fragments made by them take this path.
            visibilityHelper.setReadyListener(new DaySelectorView.ReadyListener() {
                @Override
                public void onReady() {
                    presenter.onVisible();
                }
            });
        }
    }

    /**
     * True for "", which onCreate uses as the default when no station id was written.
     */
    private boolean isStationIdEmpty(String stationIdStr) {
        return stationIdStr.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.vertical_programme_list_view, container, false);
        HeaderListView listView = (HeaderListView) view.findViewById(R.id.generic_list_view);
        // The top padding comes from LayoutDimens for this fragment, which is also the
        // HeaderHeightProvider.
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        // The controller exists from onCreate, so the list can be attached here on each view
        // creation; onDestroyView undoes it.
        controller.attachView(listView);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int index) {
                // Each scroll position is sent on as an IndexSelectedMsg through the fragment's
                // handle method.
                handle(new IndexSelectedMsg(index));
            }
        });

        // Runs on every view creation, so a recreated view starts a new lookup and a new
        // onProgrammeLoaded call.
        loadProgramme();

        return view;
    }

    private void loadProgramme() {
        // The brand's id string is reused unchanged as a ProgrammeId to fetch the brand's own
        // programme record.
        final ProgrammeId programmeId = new ProgrammeId(brandId.stringValue());

        appComponent.getModelServices().getProgrammeServices().createProgrammeTask(programmeId, appComponent.getConfigProvider())
                .doWhile(new ServiceTask.Condition() {

                    @Override
                    public boolean isTrue() {
                        // doWhile gets isAdded() as its condition, tying the task to the fragment
                        // being attached to its activity.
                        return isAdded();
                    }
                })
                .onException(ServiceTask.nullOnException)
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {
                    @Override
                    public void whenFinished(Programme result) {
                        // presenter was set in onCreate, which runs before onCreateView starts
                        // this task.
                        onProgrammeLoaded(result);
                    }

                    public void onProgrammeLoaded(Programme programme) {
                       presenter.onProgrammeLoaded(programme);
                    }
                })
                .start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super.onDestroyView() so the controller lets go of the list attached in
        // onCreateView.
        controller.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object state = controller.getState();
        // Only the key goes into the Bundle; the state object itself stays with stateHelper.
        ControllerStateCacheImpl.CacheKey stateSaver = stateHelper.cacheKeyOf(state);
        outState.putParcelable("highlights_collection_view_controller_saved_state", stateSaver);
    }

    private Object restoreControllerState(Bundle savedInstanceState) {
        Object result = null;
        if (savedInstanceState != null) {
            // The key saved in onSaveInstanceState is read back under the same name and resolved
            // by stateHelper.
            ControllerStateCacheImpl.CacheKey cacheState = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("highlights_collection_view_controller_saved_state");
            result = stateHelper.lookupValue(cacheState);
        }
        return result;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility is handed to visibilityHelper, whose ready listener is what calls
        // presenter.onVisible for pages not opened by a deep link.
        visibilityHelper.setActive(isVisibleToUser);
    }

    @Override
    public int getHeaderHeight() {
        // With showTitle on this is the generic_list_top_bar_padding dimension in pixels; with it
        // off, for example after newInstanceForStation, it is 0.
        return showTitle ? getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding) : 0;
    }
}
