/*
 * Drives a station's podcast list screen. It binds a HomeGenericView's list to two collaborators:
 * a ModelListController that renders the cells, and a PlayAllController that owns the sort
 * selector. Both are fed the same sorted podcast list. When the presenter reports an empty list,
 * the station's podcasts with available episodes are fetched and stored in podcasts. Each later
 * refresh sorts that stored list in place by the order held in settings and hands it to both
 * collaborators. The loaded list and the sort selector's state survive view recreation through
 * getState and restoreState, and bindView redraws from the stored list without fetching again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PodcastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ModelListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playall.PlayAllController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeGenericView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.callbacks.DefaultCallbacks;

public final class PodcastListController extends BaseViewController<HomeGenericView>
{
    /**
     * Renders podcast cells through the binder built in the constructor. It calls back to onEmpty
     * when it has no items, and that callback is what starts the podcast fetch.
     */
    private final ModelListController<Podcast> podcastListPresenter;
    /**
     * Holds the sort options and play-all state. After each refresh it receives the same list
     * object as the presenter.
     */
    private final PlayAllController<Podcast> cellList;
    private final SettingsReader settings;
    private final MessageHandler messageBus;
    /**
     * Each message from this sink goes to the bus first and only then re-sorts, so refreshPodcasts
     * reads whatever sort order settings report after the bus has handled the message. The three
     * sort options set up in the constructor call onHide, onReset and onShow on this object.
     */
    private DefaultCallbacks sortSelector = new EpisodeErrorViewController(new EpisodeErrorViewController.MessageSink()
    {
        @Override
        public void send(final BaseMessage message)
        {
            handle(message);
            if (hasPodcasts())
            {
                refreshPodcasts();
            }
        }
    });
    /**
     * Null until the first fetch finishes or a saved state restores it. hasPodcasts tests exactly
     * this, and refreshPodcasts relies on the list being non-null.
     */
    private List<Podcast> podcasts;

    @Override
    public void onViewInflated(HomeGenericView homeGenericView)
    {
        bindView(homeGenericView);
    }

    /**
     * Only wires the collaborators together; no podcasts are fetched until the presenter's onEmpty
     * callback runs.
     */
    public PodcastListController(Dependencies dependencies, final MessageHandler messageBus, final String stationId,
                                 final PodcastBinder.EpisodeCountFormatter episodeCountFormatter, StatsReporter statsReporter)
    {
        this.messageBus = messageBus;
        this.settings = dependencies.getSettings();
        final PodcastServices podcastServices = dependencies.getModelServices().getPodcastServices();
        final TaskQueue taskQueue = dependencies.getConfigProvider();
        // The binder gets images, tap handling, cache keys and playback progress from the
        // anonymous helpers below, each working from the podcast passed in.
        TopLevelBinder<Podcast> binder = new TopLevelBinder<Podcast>(
                new PodcastBinder(episodeCountFormatter),
                new ImageTaskFactory<Podcast>()
                {
                    @Override
                    public ServiceTask<BitmapHolder> createImageTask(Podcast podcast)
                    {
                        return podcastServices.createPodcastSeriesImageTask(podcast.getImageUrl(), taskQueue);
                    }
                }, new TopLevelBinder.StatsActionListener<Podcast>()
        {
            @Override
            public void onStatsClicked(Podcast podcast)
            {
                // A stats tap is turned into a series selection on the bus, carrying the podcast's
                // id, title, station and episode count.
                handle(new PodcastSeriesSelectedMsg(podcast.getId(), podcast.getTitle(), new StationId(podcast.getStationId()), podcast.getEpisodeCount()));
            }
        },
                dependencies.getUiDelegate(), new TopLevelBinder.ImageLookup<Podcast>()
        {
            @Override
            public ControllerStateKey imageFor(Podcast podcast)
            {
                // Images are keyed by class plus image URL, so podcasts that share one URL share
                // one key.
                return new ControllerStateKey(Podcast.class, podcast.getImageUrl());
            }
        },
                new TopLevelBinder.ProgressProvider<Podcast>()
                {
                    @Override
                    public Progress progressFor(Podcast podcast)
                    {
                        // Progress is looked up by podcast id each time a cell is bound, not kept
                        // here.
                        return dependencies.getPlaybackStateService().getProgress(podcast.getId());
                    }
                }, statsReporter);

        podcastListPresenter = new ModelListController<Podcast>(messageBus, binder, new ModelListController.ListEmptyListener()
        {
            @Override
            public void onEmpty()
            {
                // A fetch is started on every empty signal. Its result is stored in podcasts and
                // then shown through refreshPodcasts.
                podcastServices.createStationPodcastsWithAvailableEpisodesTask(stationId, taskQueue)
                        .whenFinished(new ServiceTask.WhenFinished<List<Podcast>>()
                        {
                            @Override
                            public void whenFinished(List<Podcast> podcasts)
                            {
                                onPodcastsLoaded(podcasts);
                            }

                            private void onPodcastsLoaded(List<Podcast> podcasts)
                            {
                                PodcastListController.this.podcasts = podcasts;
                                refreshPodcasts();
                            }
                        })
                        .doWhile(new ServiceTask.Condition()
                        {
                            @Override
                            public boolean isTrue()
                            {
                                // The task's condition is that a view is still bound, so the fetch
                                // is tied to the view being present.
                                return hasView();
                            }
                        })
                        .onException(new ServiceTask.OnException()
                        {
                            @Override
                            public void onException(Exception e)
                            {
                                podcastListPresenter.startLoading();
                            }
                        })
                        .start();
            }
        }, true, dependencies);

        cellList = new PlayAllController<Podcast>(dependencies, messageBus, PlayQueueContext.NULL);
        // The order of these options fixes the indexes getSortIndex returns: 0 for latest, 1 for
        // episodes available, 2 for A to Z.
        cellList.setSortOptions(Arrays.asList(new SortOption(R.string.latest, new SortOption.SortAction()
        {
            @Override
            public void onSelected()
            {
                sortSelector.onHide();
            }
        }),
                new SortOption(R.string.sort_episodes_available, new SortOption.SortAction()
                {
                    @Override
                    public void onSelected()
                    {
                        sortSelector.onReset();
                    }
                }),
                new SortOption(R.string.az, new SortOption.SortAction()
                {
                    @Override
                    public void onSelected()
                    {
                        sortSelector.onShow();
                    }
                })));
    }

    private boolean hasPodcasts()
    {
        return podcasts != null;
    }

    private void handle(BaseMessage message)
    {
        messageBus.handle(message);
    }

    public void bindView(HomeGenericView homeGenericView)
    {
        // The base class records the view first, so hasView is already true for the refresh at the
        // end of this method.
        super.onViewInflated(homeGenericView);
        ErrorListView listView = homeGenericView.getGenericListView();
        podcastListPresenter.bindView(listView);
        listView.setScrollListener(new ScrollableListView.ScrollListener()
        {
            @Override
            public void onScrolled(int position)
            {
                messageBus.handle(new IndexSelectedMsg(position));
            }
        });
        // The selected index is set before binding so the selector shows the stored order.
        // Example: a stored order of AZ gives index 2, the third option.
        cellList.setSelectedSortIndex(getSortIndex());
        cellList.bindView(listView);
        // After a restore, podcasts is already set, so the list is redrawn from memory without
        // waiting for onEmpty.
        if(hasPodcasts())
        {
            refreshPodcasts();
        }
    }

    private int getSortIndex()
    {
        // Any order other than the two named cases, LATEST included, maps to index 0.
        PodcastSortOrder sortOrder = settings.getPodcastsSort();
        int selectedIndex = 0;
        switch (sortOrder)
        {
            case AVAILABLE_EPISODES:
                selectedIndex = 1;
                break;
            case AZ:
                selectedIndex = 2;
                break;
            default:
                break;
        }
        return selectedIndex;
    }

    private void refreshPodcasts()
    {
        if (hasView())
        {
            // An empty fetch result leaves the loading indicator showing rather than an empty
            // list.
            if (podcasts.isEmpty())
            {
                getView().showLoading();
            }
            else
            {
                // Sorts the stored list in place. The presenter, cellList and any saved state
                // share this one list object, so all of them see the new order.
                Collections.sort(podcasts, createComparator());
                podcastListPresenter.setItems(podcasts);
                cellList.setItems(podcasts);
            }
        }
    }

    private Comparator<? super Podcast> createComparator()
    {
        Comparator<? super Podcast> comparator = null;

        // The order is read fresh on each call, so a change in settings takes effect on the next
        // refresh.
        PodcastSortOrder sortOrder = settings.getPodcastsSort();

        switch (sortOrder)
        {
            case LATEST:
                comparator = new Podcast.LatestComparator();
                break;
            case AVAILABLE_EPISODES:
                comparator = new Podcast.AvailableEpisodesComparator();
                break;
            case AZ:
                comparator = new Podcast.AToZComparator();
                break;
        }
        return comparator;
    }

    @Override
    public void onViewDestroyed()
    {
        // Both collaborators drop their views as well; the podcasts list is kept for a later
        // bindView.
        super.onViewDestroyed();
        podcastListPresenter.onViewDestroyed();
        cellList.onViewDestroyed();
    }

    @Override
    public Object getState()
    {
        return new PodcastListState(this);
    }

    @Override
    public void restoreState(Object controllerState)
    {
        if (controllerState != null)
        {
            PodcastListState state = (PodcastListState) controllerState;

            // Only podcasts and the sort selector state are restored here; the presenter is
            // refilled when bindView calls refreshPodcasts.
            podcasts = state.podcasts;
            cellList.restoreState(state.presenterState);
        }
    }

    /**
     * Declared non-static so it can read cellList. It keeps references to the list and the
     * selector state, not copies.
     */
    private class PodcastListState
    {
        private final List<Podcast> podcasts;
        private final Object presenterState;

        public PodcastListState(PodcastListController podcastListController)
        {
            podcasts = podcastListController.podcasts;
            presenterState = cellList.getState();
        }
    }
}
