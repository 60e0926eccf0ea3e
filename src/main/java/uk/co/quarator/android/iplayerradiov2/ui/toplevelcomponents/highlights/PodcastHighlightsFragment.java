/*
 * Shows featured podcast series as a paged list inside a highlights tab. onCreate builds a
 * TopLevelBinder out of anonymous adapters for episode-count text, image loading, click handling,
 * image cache keys and playback progress, then builds a PagedController whose page factory fetches
 * the featured podcasts. State is cached across configuration changes through ConfigChangeStore.
 * The view, destroy and save callbacks depend on the controller created in onCreate, so onCreate
 * must come first. Scroll indexes go out as IndexSelectedMsg, and the visibility hint drives the
 * DaySelectorView whose ready callback reports the podcasts page view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PodcastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts.PagedServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.CountFormatter;

public final class PodcastHighlightsFragment extends BaseFragment {

    /**
     * Null until onCreate, and every later lifecycle callback dereferences it.
     */
    private PagedController<Podcast> listController;

    /**
     * Supplies the task queue used both for Dependencies and for loading podcast images.
     */
    private final ComponentController controllerHelper = new ComponentController(this, this);
    private final ConfigChangeStore stateSaver = new ConfigChangeStore(this);
    private final DaySelectorView visibilityHandler = new DaySelectorView(this);
    /**
     * Assigned before setupDaySelector, because the ready callback calls trackPodcastsPage on it.
     */
    private HighlightsTracker presenter;

    /**
     * Creates an instance of PodcastHighlightsFragment
     */
    public static PodcastHighlightsFragment create() {
        return new PodcastHighlightsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Dependencies dependencies = getDependencies();
        final PodcastServices podcastServices = dependencies.getModelServices().getPodcastServices();

        // Captured by the image factory, so image tasks run on the fragment's own queue.
        final TaskQueue taskQueue = controllerHelper.getTaskQueue();

        final PodcastBinder.EpisodeCountFormatter episodeCountFormatter = new PodcastBinder.EpisodeCountFormatter() {
            public String formatEpisodeCount(int episodeCount) {
                // Builds the formatted count, a space, and then the "episodes" plural chosen by
                // episodeCount, so a count of 1 and a count of 5 can pick different plural forms.
                return CountFormatter.formatCount(getContext(), episodeCount) + " " +
                        getResources().getQuantityString(R.plurals.episodes, episodeCount);
            }
        };
        PodcastBinder itemViewProvider = new PodcastBinder(episodeCountFormatter);
        ImageTaskFactory<Podcast> imageTaskFactory = new ImageTaskFactory<Podcast>() {
            @Override
            public ServiceTask<BitmapHolder> createImageTask(Podcast podcast) {
                // Images are requested by the podcast's image URL alone.
                return podcastServices.createPodcastSeriesImageTask(podcast.getImageUrl(), taskQueue);
            }
        };
        TopLevelBinder.StatsActionListener<Podcast> statsListener = new TopLevelBinder.StatsActionListener<Podcast>() {
            @Override public void onStatsClicked(Podcast podcast) {
                // A click sends the series id, title, station and episode count as one message,
                // wrapping the raw station value in a StationId.
                PodcastSeriesSelectedMsg message = new PodcastSeriesSelectedMsg(
                        podcast.getId(),
                        podcast.getTitle(),
                        new StationId(podcast.getStationId()),
                        podcast.getEpisodeCount());
                handle(message);
            }
        };
        TopLevelBinder.ImageLookup<Podcast> imageLookup = new TopLevelBinder.ImageLookup<Podcast>() {
            @Override
            public ControllerStateKey imageFor(Podcast item) {
                // The key is Podcast.class plus the image URL, so podcasts that share a URL share
                // one cache entry.
                return new ControllerStateKey(Podcast.class, item.getImageUrl());
            }
        };

        TopLevelBinder<Podcast> viewBinder = new TopLevelBinder<Podcast>(
                itemViewProvider,
                imageTaskFactory,
                statsListener,
                dependencies.getUiDelegate(),
                imageLookup,
                new TopLevelBinder.ProgressProvider<Podcast>() {
                    @Override
                    public Progress progressFor(Podcast podcast) {
                        // Progress is looked up by podcast id in the playback state service every
                        // time a row asks.
                        return dependencies.getPlaybackStateService().getProgress(podcast.getId());
                    }
                },
                StatsReporter.getInstance(getActivity()));
        PageTaskFactory<Podcast> pageTaskFactory = new PageTaskFactory<Podcast>() {
            @Override
            public ServiceTask<Page<Podcast>> createPageTask(int pageIndex, TaskQueue taskQueue) {
                // pageIndex is not read: every request builds the same featured-podcasts task, and
                // PagedServiceTask wraps it so it matches the Page result type.
                ServiceTask task = podcastServices.createFeaturedPodcastsWithAvailableEpisodesTask(taskQueue);
                return new PagedServiceTask<Podcast>(task);
            }
        };

        // PlayQueueContext.NULL gives this list no play queue context, unlike the most-popular
        // list.
        listController = new PagedController<Podcast>(
                dependencies,
                this,
                pageTaskFactory,
                viewBinder,
                PlayQueueContext.NULL,
                false);

        // A fresh start passes null, since no saved Bundle exists.
        listController.restoreState(restoreSavedState(savedInstanceState));
        presenter = new HighlightsTracker(this);
        setupDaySelector();
    }

    private void setupDaySelector() {
        visibilityHandler.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                presenter.trackPodcastsPage();
            }
        });
    }

    private Dependencies getDependencies() {
        return ComponentProvider.createDependencies(getActivity(), controllerHelper.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.highlights_podcasts_list, container, false);
        // The layout's generic_list_view is cast to ErrorListView here, whereas the most-popular
        // tab casts it to GenericListViewImpl.
        ErrorListView listView = (ErrorListView) view.findViewById(R.id.generic_list_view);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(final int index) {
                handle(new IndexSelectedMsg(index));
            }
        });
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        // The controller binds to this list only now; before this it holds no view.
        listController.attachView(listView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the controller lets go of the old list view while it and the
        // fragment survive.
        listController.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Object controllerState = listController.getState();
        // Stores only the cache key, under a string that restoreSavedState must read back
        // unchanged.
        outState.putParcelable("podcast_highlights_view_controller_saved_state", stateSaver.cacheKeyOf(controllerState));
    }

    private Object restoreSavedState(Bundle savedInstanceState) {
        Object state = null;
        if (savedInstanceState != null) {
            ControllerStateCacheImpl.CacheKey controllerState = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("podcast_highlights_view_controller_saved_state");
            // The key is turned back into the cached controller state through the same
            // ConfigChangeStore that made it.
            state = stateSaver.lookupValue(controllerState);
        }
        return state;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the day selector's active flag in step with the fragment's visibility.
        visibilityHandler.setActive(isVisibleToUser);
    }
}
