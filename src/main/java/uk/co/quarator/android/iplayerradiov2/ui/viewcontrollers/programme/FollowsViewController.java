/*
 * Drives the follows list screen: a PagedController loads pages of Follow items from the follows
 * service in the sort order saved in settings, and a TopLevelBinder renders each row with its
 * thumbnail, playback progress, stats tap and an episodes entry. Two sort options handed to the
 * list controller swap its page loader for one in the chosen order, and the newly loaded items
 * replace the current ones rather than being merged with them. The list view is wired only after a
 * view is inflated and the id service reports itself available, and each scroll posts the first
 * visible index on the message bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import java.util.Arrays;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.SortOrder;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortFollowsByLatestMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortFollowsAToZMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecIndexMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.FollowBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.FollowBinder.FollowStrings;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.ImageLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.MetadataProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.ProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.StatsActionListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.EntryList;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController.ItemMerger;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsListHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView.ScrollListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption.SortAction;

public final class FollowsViewController extends BaseViewController {

    private final Dependencies viewFactory;
    private final MessageHandler messageBus;
    /**
     * Task queue taken from the config provider and passed to the follows-service tasks this
     * controller creates, for both thumbnails and pages.
     */
    private final TaskQueue analytics;
    private final ModelServices modelServices;
    /**
     * Passed to getFollowsService to obtain the follows service, and its availability gates
     * setUpListView.
     */
    private final DownloadQueue userId;
    /**
     * Owns the paged list of follows; its loader is replaced whenever a sort option is chosen.
     */
    private final PagedController<Follow> followsListController;

    // Replaces the current items with the newly loaded ones
    private static ItemMerger<Follow> followsReplacer = new ItemMerger<Follow>() {
        @Override
        public Iterable<Follow> merge(Iterable<Follow> currentItems, Iterable<Follow> newItems) {
            // Current items are discarded, so a re-sorted list never mixes rows loaded in the old
            // order.
            return newItems;
        }
    };

    /**
     * Routes the sort choices: onFollowsStart reloads sorted by title and onFollowsStop reloads
     * sorted by date, and the SortOption actions built in the constructor call these.
     */
    private FollowsPresenter sortListener = new FollowsPresenter() {
        @Override
        public void onFollowsStart() {
            sortByTitle();
        }

        @Override
        public void onFollowsStop() {
            sortByDate();
        }
    };

    /**
     * Inflation hands the view to attachView, which calls the base class and then wires the list.
     */
    @Override
    public void onViewInflated(Object view) {
        attachView((FollowsListHolder) view);
    }

    /**
     * Builds the row binder and the paged controller at once; the first page loader reads the
     * favourites sort setting here, so a later settings change does not alter this loader until a
     * sort option replaces it.
     */
    public FollowsViewController(Dependencies viewFactory, final MessageHandler messageHandler, FollowStrings programmeBinderStrings, StatsReporter statsReporter) {
        this.viewFactory = viewFactory;
        this.messageBus = messageHandler;
        this.analytics = viewFactory.getConfigProvider();
        this.modelServices = viewFactory.getModelServices();
        this.userId = viewFactory.getIdService();

        // Fetched once and captured by the thumbnail factory below; page loads fetch the service
        // again in createPageTask.
        final FollowsService followsService = modelServices.getFollowsService(userId);

        TopLevelBinder<Follow> programmeBinder = new TopLevelBinder<Follow>(
                new FollowBinder(programmeBinderStrings),
                new ImageTaskFactory<Follow>() {
                    @Override
                    public ServiceTask<BitmapHolder> createImageTask(Follow t) {
                        return followsService.createFollowThumbnailImageTask(t.getImageUrl(), analytics);
                    }
                },
                new StatsActionListener<Follow>() {
                    @Override
                    public void onStatsClicked(final Follow f) {
                        // Follows with no available episodes ignore the tap; with 3 episodes a
                        // TlecIndexMessage carrying the tlec id and 3 is posted.
                        if (f.getAvailableEpisodes() > 0) {
                            messageHandler.handle(new TlecIndexMessage(f.getTlecId(), f.getAvailableEpisodes()));
                        }
                    }
                }, viewFactory.getUiDelegate(),
                new ImageLookup<Follow>() {
                    @Override
                    public ControllerStateKey imageFor(Follow t) {
                        // getClass() here is the anonymous ImageLookup class, so the key depends
                        // only on the image URL and follows sharing a URL share a key.
                        return new ControllerStateKey(getClass(), t.getImageUrl());
                    }
                },
                new ProgressProvider<Follow>() {
                    @Override
                    public Progress progressFor(Follow t) {
                        // Progress is looked up by the tlec id string, the same key that unfollow
                        // passes to removeItem.
                        return viewFactory.getPlaybackStateService().getProgress(t.getTlecId().toString());
                    }
                },
                new MetadataProvider<Follow>() {
                    @Override
                    public EntryList metadataFor(final Follow t) {
                        // Each row gets one metadata entry with the episodes icon and label, whose
                        // tap swaps a LoadingView into the follows holder.
                        EntryList out = new EntryList();
                        out.add(new EntryList.Item(programmeBinderStrings.episodeIconRes(), programmeBinderStrings.episodesLabel(), new TapListener() {
                            @Override
                            public void onTap() {
                                FollowsListHolder followsView = (FollowsListHolder) getView();
                                // show() unfollows this row's follow; hide() loads its programme
                                // and posts a ProgrammeAnalyticsMessage.
                                followsView.setFollowsItems(new LoadingView() {
                                    @Override
                                    public void show() {
                                        unfollow(t);
                                    }

                                    @Override
                                    public void hide() {
                                        final TlecId tlecId = t.getTlecId();
                                        // Takes the config provider straight from the
                                        // dependencies, the same getter the analytics field was
                                        // filled from.
                                        final ServiceTask<Programme> settingsTask = viewFactory.getModelServices().getProgrammeServices()
                                                .createProgrammeTask(tlecId, viewFactory.getConfigProvider());

                                        settingsTask.doWhile(new Condition() {
                                            @Override
                                            public boolean isTrue() {
                                                return tlecId.equals(tlecId);
                                            }
                                        });

                                        settingsTask.whenFinished(new ServiceTask.WhenFinished<Programme>() {
                                            @Override
                                            public void whenFinished(Programme programme) {
                                                handleProgramme(programme);
                                            }

                                            private void handleProgramme(Programme programme) {
                                                messageHandler.handle(new ProgrammeAnalyticsMessage(programme));
                                            }
                                        });
                                        // A failed programme load posts no analytics message.
                                        settingsTask.onException(new OnException() {
                                            @Override
                                            public void onException(Exception e) {
                                            }
                                        });
                                        // Started only after the condition, finish and exception
                                        // handlers are registered.
                                        settingsTask.start();

                                    }
                                });

                            }
                        }
                        ));
                        return out;
                    }
                }, statsReporter);

        // The initial loader follows the saved sort, and PlayQueueContext.NULL is given as the
        // play queue context for these rows.
        followsListController = new PagedController<Follow>(viewFactory, messageHandler, createSortTask(getSortOrder()), programmeBinder, PlayQueueContext.NULL);


        SortOption latestSort = new SortOption(R.string.latest, new SortAction() {
            @Override
            public void onSelected() {
                sortListener.onFollowsStop();
            }
        });

        final SortOption azSort = new SortOption(R.string.az, new SortAction() {
            @Override
            public void onSelected() {
                sortListener.onFollowsStart();
            }
        });
        // Order matters: getSortIndex maps A_TO_Z to 0 and any other setting to 1, matching azSort
        // then latestSort here.
        followsListController.updateItems(Arrays.asList(azSort, latestSort));
    }

    /**
     * Fixes a sort order so the paged controller can ask for any page in it; for example page 2
     * with PROGRAMME_TITLES becomes createAllFollowingTask(analytics, 2, PROGRAMME_TITLES).
     */
    private PageTaskFactory createSortTask(final SortOrder sortOrder) {
        return new PageTaskFactory() {
            @Override
            public ServiceTask<Page<Follow>> createPageTask(int page, TaskQueue dataProvider) {
                return FollowsViewController.this.createPageTask(page, sortOrder);
            }
        };
    }

    private ServiceTask<Page<Follow>> createPageTask(int page, SortOrder sortOrder) {
        return modelServices.getFollowsService(userId).createAllFollowingTask(analytics, page, sortOrder);
    }

    public void attachView(FollowsListHolder view) {
        super.onViewInflated(view);
        setUpListView();
    }

    /**
     * Does nothing while the id service is unavailable, leaving the holder with no list controller
     * attached; the position is set from the saved sort before the list view is attached.
     */
    public void setUpListView() {
        if (userId.isAvailable()) {
            FollowsListHolder followsView = (FollowsListHolder) getView();
            final ErrorListView followsListView = followsView.getFollowsListView();
            followsListController.updatePosition(getSortIndex());
            followsListController.attachView(followsListView);
            followsListView.setScrollListener(new ScrollListener() {
                @Override
                public void onScrolled(int firstVisibleItem) {
                    // Reports the first visible row index each time the list scrolls.
                    messageBus.handle(new IndexSelectedMsg(firstVisibleItem));
                }
            });
        }
    }

    private int getSortIndex() {
        EpisodeSortOrder sortOrder = viewFactory.getSettings().getFavouritesSort();
        switch (sortOrder) {
            case A_TO_Z:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Reads the same setting as getSortIndex but maps it to a service sort order: A_TO_Z asks for
     * programme titles, anything else for available-from date.
     */
    private SortOrder getSortOrder() {
        EpisodeSortOrder sortOrder = viewFactory.getSettings().getFavouritesSort();
        switch (sortOrder) {
            case A_TO_Z:
                return SortOrder.PROGRAMME_TITLES;
            default:
                return SortOrder.AVAILABLE_FROM_DATE;
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Base teardown runs first, then the paged controller gets its own onViewDestroyed.
        followsListController.onViewDestroyed();
    }

    private void sortByDate() {
        // Posts the sort message before swapping the loader; followsReplacer makes the new pages
        // replace the current rows.
        messageBus.handle(new SortFollowsByLatestMessage());
        followsListController.replaceLoader(createSortTask(SortOrder.AVAILABLE_FROM_DATE), followsReplacer);
    }

    private void sortByTitle() {
        messageBus.handle(new SortFollowsAToZMessage());
        followsListController.replaceLoader(createSortTask(SortOrder.PROGRAMME_TITLES), followsReplacer);
    }

    /**
     * Posts a ProgrammeMessage with the tlec id and title, then drops the row from the list at
     * once by its tlec id string, without waiting for a reload.
     */
    private void unfollow(Follow f) {
        messageBus.handle(new ProgrammeMessage(f.getTlecId(), f.getTitle()));
        followsListController.removeItem(f.getTlecId().toString());
    }
}
