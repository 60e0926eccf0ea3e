/*
 * Shows the most-popular programmes as a paged vertical list inside a highlights tab. onCreate
 * builds a PagedController from a page loader, a TopLevelBinder and a play-all queue context,
 * restores any state cached across configuration changes, and adds two listeners that highlight
 * the item being played. onCreateView attaches the inflated list to that controller and
 * onDestroyView detaches it, so onCreate must run before either of them. Scroll positions go out
 * as IndexSelectedMsg, and the user-visible hint drives the DaySelectorView whose ready callback
 * reports the page view.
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
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HighlightsMostPopularMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeViewBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.MostPopularPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;
import uk.co.quarator.android.media.PlaybackState;

public final class MostPopularFragment extends BaseFragment {

    /**
     * Stays null until onCreate, while the view, save and destroy callbacks all dereference it.
     */
    private PagedController<Programme> listController;
    /**
     * Created with the fragment itself, so its task queue is available by the time onCreate calls
     * getDependencies().
     */
    private final ComponentController controllerHelper = new ComponentController(this, this);
    /**
     * Swaps controller state for a parcelable cache key when saving and back when restoring, so
     * the state object itself never goes into the Bundle.
     */
    private final ConfigChangeStore stateSaver = new ConfigChangeStore(this);
    private final DaySelectorView visibilityHandler = new DaySelectorView(this);
    /**
     * Assigned in onCreate just before setupDaySelector, whose ready callback dereferences it.
     */
    private HighlightsTracker presenter;
    private AlarmSoundController messageHandler = new AlarmSoundController(this);

    /**
     * Factory for MostPopularFragment instances (constructor accepts no args)
     */
    public static MostPopularFragment create() {
        return new MostPopularFragment();
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new Dependencies is built on each call, bound to controllerHelper's task queue.
        final Dependencies dependencies = getDependencies();
        final MostPopularServices mostPopularServices = dependencies.getModelServices().getMostPopularServices();

        TopLevelBinder<Programme> viewBinder = new TopLevelBinder<Programme>(
                ProgrammeViewBinder.withStation(new DurationFormatter(getResources())),
                new ProgrammeImageLoader(dependencies),
                new ProgrammeClickHandler(this),
                dependencies.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme item) {
                        // getClass() runs on the anonymous ImageLookup instance, so the key pairs
                        // that anonymous class with the programme's unique id.
                        return new ControllerStateKey(getClass(), item.getUniqueId());
                    }
                },
                new PlaybackProgressProvider(dependencies.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // The queue context labels the list from resources and marks it as PLAYALL, so playing
        // from the list uses the whole most-popular list as the queue.
        listController = new PagedController<Programme>(
                dependencies,
                this,
                new MostPopularPageLoader(mostPopularServices),
                viewBinder,
                new PlayQueueContextImpl(
                        getResources().getString(R.string.most_popular_playqueue_context_label),
                        new HighlightsMostPopularMessage(),
                        PlayQueueType.PLAYALL,
                        false));

        // On a fresh start restoreSavedState returns null, and that null is what the controller
        // receives.
        listController.restoreState(restoreSavedState(savedInstanceState));

        presenter = new HighlightsTracker(this);
        setupDaySelector();

        // Both listeners react the same way: they highlight the list item whose id string matches
        // the playable that changed or made progress.
        messageHandler.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId pid, Progress newProgress) {
                listController.highlightItem(pid.stringValue());
            }
        });

        messageHandler.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState newState, Playable.PlayableType type) {
                listController.highlightItem(playableId.stringValue());
            }
        });
    }

    private void setupDaySelector() {
        visibilityHandler.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                presenter.trackMostPopularPage();
            }
        });
    }

    private Dependencies getDependencies() {
        return ComponentProvider.createDependencies(getActivity(), controllerHelper.getTaskQueue());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vertical_programme_list_view, container, false);
        GenericListViewImpl listView = (GenericListViewImpl) view.findViewById(R.id.generic_list_view);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(final int index) {
                // Each scroll index is sent through handle(); StationTabsFragment registers a
                // handler for this message type that slides its tab header by that index.
                handle(new IndexSelectedMsg(index));
            }
        });
        // Pushes the list down by the offset LayoutDimens computes for this fragment, so the first
        // row starts below that space.
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        listController.attachView(listView);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Called after super so the controller lets go of the destroyed list, while the fragment
        // and controller live on for a later onCreateView.
        listController.onViewDestroyed();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Object controllerState = listController.getState();
        // Only the cache key is parcelled, and this key string must match the one read back in
        // restoreSavedState.
        outState.putParcelable("most_popular_highlights_view_controller_saved_state", stateSaver.cacheKeyOf(controllerState));
    }

    private Object restoreSavedState(Bundle savedInstanceState) {
        Object state = null;
        if (savedInstanceState != null) {
            // The stored value is cast back to the CacheKey type that cacheKeyOf produced on save.
            ControllerStateCacheImpl.CacheKey controllerState = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("most_popular_highlights_view_controller_saved_state");
            state = stateSaver.lookupValue(controllerState);
        }
        return state;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards every visibility change so the day selector's active flag follows what the user
        // can see.
        visibilityHandler.setActive(isVisibleToUser);
    }
}
