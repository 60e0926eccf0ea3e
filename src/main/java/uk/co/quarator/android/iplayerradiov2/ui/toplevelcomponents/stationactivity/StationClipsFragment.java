/*
 * Shows a station's clips as a paged list of programmes and reports a page view when
 * visibilityTracker signals it is ready. onCreate reads the station id and the title flag from the
 * arguments, builds a binder and a HeaderPagedController fed by StationClipsPageLoader, and
 * restores any cached controller state. It then starts a station lookup whose result sets the play
 * queue context and, when the title flag is set, the header title. onCreateView attaches each new
 * list view to that one controller and onDestroyView detaches it. Events from playbackListeners
 * highlight the matching row.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.ViewAllStationClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSubtitleBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.StationClipsPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.HeaderPagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl.CacheKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderAwareView.HeaderWillAppearListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView.ScrollListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.HeadedGenericListViewImpl;
import uk.co.quarator.android.media.PlaybackState;

/**
 * Implements HeaderHeightProvider through getHeaderHeight, whose value depends on the with_title
 * argument.
 */
public final class StationClipsFragment extends BaseFragment implements HeaderHeightProvider {
    
    /**
     * Created in onCreate, so onCreateView, onSaveInstanceState, the playback listeners and the
     * lookup callbacks all rely on onCreate having run first.
     */
    private HeaderPagedController<Programme, ListTitleView> controller;
    /**
     * The task queue from this object is handed to the dependencies, the page loader and the
     * station lookup.
     */
    private final ComponentController queueProvider = new ComponentController(this, this);
    
    private StatsReporter analytics;
    
    /**
     * Bundle key for the cache key of the controller state; only the key goes into the bundle, and
     * the state is looked up again through stateCache.
     */
    private static final String SAVED_STATE = "station_clips_vc_saved_state";
    
    private ConfigChangeStore stateCache = new ConfigChangeStore(this);
    
    /**
     * Kept as the raw argument string: it is wrapped in new StationId objects for the lookup and
     * the play queue message, and goes unchanged into the analytics page title.
     */
    private String stationId;
    
    /**
     * Decides whether the station lookup installs a header listener and whether getHeaderHeight
     * reserves space.
     */
    private boolean withTitle = false;
    
    /**
     * Its ready listener sends the page view; setUserVisibleHint switches it active or inactive.
     */
    private final DaySelectorView visibilityTracker = new DaySelectorView(this);
    /**
     * Holds the two playback listeners added in onCreate.
     */
    private AlarmSoundController playbackListeners = new AlarmSoundController(this);
    
   
    /**
     * Puts the arguments in a Bundle so that onCreate can read them back; the id is stored in its
     * string form under station_id.
     */
    public static StationClipsFragment newInstance(StationId id, boolean withTitle) {
        final StationClipsFragment fragment = new StationClipsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("station_id", id.stringValue());
        bundle.putBoolean("with_title", withTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // setArguments is called only in newInstance, so the fragment has to be built through it
        // or these reads have no arguments to work on.
        stationId = arguments.getString("station_id");
        withTitle = arguments.getBoolean("with_title", false);
        Dependencies dependencies = ComponentProvider.createDependencies(getActivity(), queueProvider.getTaskQueue());
        this.analytics = StatsReporter.getInstance(getContext());
        
        // One binder serves every programme cell, combining subtitle text, thumbnail loading,
        // click handling, image keys and playback progress.
        TopLevelBinder<Programme> binder = new TopLevelBinder<>(
                new ProgrammeSubtitleBinder(new DurationFormatter(getResources())),
                new ProgrammeThumbnailLoader(dependencies),
                new ProgrammeClickHandler(this),
                dependencies.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme item) {
                        // Inside this anonymous class getClass() is the ImageLookup class, so the
                        // key pairs that class with the programme's unique id.
                        return new ControllerStateKey(getClass(), item.getUniqueId());
                    }
                }, new PlaybackProgressProvider(dependencies.getPlaybackStateService()),
                this.analytics);

        // The controller starts with PlayQueueContext.NULL; loadStationClips replaces it once the
        // station lookup finishes or fails.
        controller = new HeaderPagedController<>(dependencies, this, new StationClipsPageLoader(dependencies, stationId, queueProvider.getTaskQueue()), binder, PlayQueueContext.NULL, true);
        // restoreViewState returns null when there is no saved bundle, so a first creation passes
        // null here.
        controller.restoreState(restoreViewState(savedInstanceState));
        
        loadStationClips(dependencies.getModelServices().getStationsServices());
        
        this.analytics = StatsReporter.getInstance(getActivity());
        // The page title is built when the listener fires; it embeds the raw station id through
        // the station_clips_page format string.
        visibilityTracker.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                String pageTitle = getString(R.string.station_clips_page, stationId);
                analytics.trackPage(pageTitle);
            }
        });
        // Both listeners react the same way: a progress update or a change of playable highlights
        // the row whose id equals the playable id string.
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
     * This lookup only labels the play queue context and the header; the list rows come from
     * StationClipsPageLoader.
     */
    private void loadStationClips(final StationsServices stationsServices) {
        stationsServices.createStationTask(new StationId(stationId), queueProvider.getTaskQueue())
                  .doWhile(new ServiceTask.Condition() {
                      @Override
                      public boolean isTrue() {
                          return isAdded();
                      }
                  }).onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        // On failure the label is formatted with an empty station name, and the
                        // context carries SerializableMessage.INSTANCE instead of a view-all
                        // message.
                        String label = getResources().getString(R.string.station_clips_playqueue_context_label, "");
                        controller.setPlayQueueContext(new PlayQueueContextImpl(label, SerializableMessage.INSTANCE, PlayQueueType.PLAYALL, false));
                    }
                })
               .whenFinished(new ServiceTask.WhenFinished<Station>() {
                                 @Override
                                 public void whenFinished(Station station) {
                                     // The same label, built from the station's short title, is
                                     // used for the header title and for the play queue context.
                                     final String label = getResources().getString(R.string.station_clips_playqueue_context_label, station.getShortTitle());
                                     // Without the title flag no header listener is set, and
                                     // getHeaderHeight returns 0 for the same flag.
                                     if (withTitle) {
                                         controller.setHeaderListener(new HeaderWillAppearListener<ListTitleView>() {
                                             @Override
                                             public void onHeaderWillAppear(ListTitleView titleView) {
                                                 titleView.setTitle(label);
                                             }
                                         });
                                     }
                                     // On success the context carries a ViewAllStationClipsMsg for
                                     // this station; both outcomes use PLAYALL and false.
                                     controller.setPlayQueueContext(new PlayQueueContextImpl(label, new ViewAllStationClipsMsg(new StationId(stationId)), PlayQueueType.PLAYALL, false));
                                 } 
                            }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment framework adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.station_clips_generic_list_view, container, false);
        // The cast requires generic_list_view in this layout to be a HeadedGenericListViewImpl, or
        // it throws ClassCastException.
        HeadedGenericListViewImpl<ListTitleView> genericListView = (HeadedGenericListViewImpl<ListTitleView>) view.findViewById(R.id.generic_list_view);
        genericListView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        // The controller made in onCreate is attached to each newly inflated view; onDestroyView
        // releases it.
        controller.attachView(genericListView);
        genericListView.setScrollListener(new ScrollListener() {
            @Override
            public void onScrolled(int verticalScrollOffset) {
                // Each scroll passes the vertical offset, wrapped in an IndexSelectedMsg, to
                // handle.
                handle(new IndexSelectedMsg(verticalScrollOffset));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller lives as long as the fragment, so it must drop this view before the next
        // onCreateView attaches another.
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
    	if(savedInstanceState != null){
    		CacheKey key = (CacheKey) savedInstanceState.get(SAVED_STATE);
    		state = stateCache.<Object> lookupValue(key);
    	}
    	return state;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps visibilityTracker in step with whether the page is visible to the user.
        visibilityTracker.setActive(isVisibleToUser);
    }

    @Override
    public int getHeaderHeight() {
        // With the title flag the height is the generic_list_top_bar_padding dimension in whole
        // pixels; without it no header space is reserved.
        if (withTitle){
            return getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding);
        } else {
            return 0;
        }
    }
}
