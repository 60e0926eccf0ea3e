/*
 * Shows the user's favourite programmes as a paged list that can be re-sorted. The constructor
 * builds a TopLevelBinder for the rows (thumbnail task, tap routing by programme type, playback
 * progress and an expiry entry) and a PagedController whose first loader uses the saved sort
 * order. Three SortOption entries call through sortListener to swap in a loader for another order.
 * loadFavourites attaches the list at the saved sort index only when the DownloadQueue reports it
 * is available. loadProgramme fetches a fresh programme and hands it to a callback that posts a
 * message.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites;

import java.util.Arrays;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.SortOrder;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStatusMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByExpiryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByDateAddedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortAToZMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesEmptyView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.AvailabilityBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.EntryList;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ItemListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public final class FavouritesController extends BaseViewController {
    private final MessageHandler messageBus;
    private final TaskQueue requestContext;
    private final FavouriteProgrammeService favouriteService;
    private final ProgrammeServices programmeServices;
    private final PagedController<Programme> listController;
    /**
     * Each callback maps to one sort: showFavouritesEmpty to date added, hideFavouritesEmpty to
     * expiry, and showFavouritesLoading to title order. The sort options built in the constructor
     * call them.
     */
    private FavouritesEmptyView sortListener = new FavouritesEmptyView() {
        @Override
        public void showFavouritesEmpty() {
            onDefaultOrderSelected();
        }

        @Override
        public void hideFavouritesEmpty() {
            onAddedSelected();
        }

        @Override
        public void showFavouritesLoading() {
            onTitleOrderSelected();
        }
    };
    private final SettingsReader appSettings;
    private final DownloadQueue featureFlags;

    public FavouritesController(final Dependencies dependencies, final MessageHandler messageHandler, final AvailabilityBinder.AvailabilityStrings expiry, StatsReporter statsReporter) {
        this.messageBus = messageHandler;
        // requestContext is the task queue passed to every service task this controller starts.
        this.requestContext = dependencies.getConfigProvider();
        ModelServices services = dependencies.getModelServices();
        this.favouriteService = services.getFavouriteProgrammeService(dependencies.getIdService());
        this.programmeServices = services.getProgrammeServices();
        this.appSettings = dependencies.getSettings();
        this.featureFlags = dependencies.getIdService();
        TopLevelBinder topLevelBinder = new TopLevelBinder<>(new AvailabilityBinder(expiry),
                new ImageTaskFactory<Programme>() {
                    @Override
                    public ServiceTask<BitmapHolder> createImageTask(Programme topProgramme) {
                        // Each row's thumbnail is loaded from the programme's image template URL.
                        return programmeServices.createProgrammeThumbnailImageTask(topProgramme.getImageTemplateUrl(), requestContext);
                    }
                },
                new TopLevelBinder.StatsActionListener<Programme>() {
                    @Override
                    public void onStatsClicked(Programme model) {
                        // Clips open through OpenProgrammeMsg; every other type goes through
                        // ProgrammeIdMsg, and both carry the same id.
                        if (model.getType() == Programme.Type.CLIP) {
                            messageHandler.handle(new OpenProgrammeMsg(model.getId()));
                        } else {
                            messageHandler.handle(new ProgrammeIdMsg(model.getId()));
                        }
                    }
                }, dependencies.getUiDelegate(), new TopLevelBinder.ImageLookup<Programme>() {
            @Override
            public ControllerStateKey imageFor(Programme model) {
                // The key pairs this anonymous class with the image URL, so rows that share a URL
                // get equal keys.
                return new ControllerStateKey(getClass(), model.getImageTemplateUrl());
            }
        }, new TopLevelBinder.ProgressProvider<Programme>() {
            @Override
            public Progress progressFor(Programme model) {
                // Progress is looked up by the id's string form.
                return dependencies.getPlaybackStateService().getProgress(model.getId().stringValue());
            }
        }, new TopLevelBinder.MetadataProvider<Programme>() {
            @Override
            public EntryList metadataFor(final Programme model) {
                final EntryList entries = new EntryList();
                // Each row's metadata holds one entry built from the expiry strings. Its tap hands
                // the view a LoadingView whose show and hide both reload the programme.
                entries.add(new EntryList.Item(expiry.expiryDays(), expiry.unavailableText(), new TapListener() {
                    @Override
                    public void onTap() {
                        ((FavouritesView) getView()).setFavouritesItems(new LoadingView() {
                            @Override
                            public void show() {
                                // show removes the row from the list and then posts a
                                // ProgrammeStatusMessage with the reloaded programme.
                                onProgrammeSelected(model);
                            }

                            @Override
                            public void hide() {
                                // hide keeps the row and posts a ProgrammeMsg with the reloaded
                                // programme.
                                loadProgramme(model, new ProgrammeCallback() {
                                    @Override
                                    public void onResult(Programme loadedProgramme) {
                                        messageHandler.handle(new ProgrammeMsg(loadedProgramme));
                                    }
                                });
                            }
                        });
                    }
                }));
                return entries;
            }
        }, statsReporter);
        // The first loader follows the saved sort setting; later sort choices replace it through
        // replaceLoader.
        final PageTaskFactory taskFactory = createPageLoader(getSortOrder());
        listController = new PagedController<Programme>(dependencies, messageHandler, taskFactory, topLevelBinder,
                new PlayQueueContextImpl(expiry.expiryLabel(), new FavouritesSelectedMsg(), PlayQueueType.PLAYALL, false));
        // The order matters: positions 0, 1 and 2 must match what getSortIndex returns for ADDED,
        // LAST_CHANCE and A_TO_Z.
        listController.updateItems(Arrays.asList(
                new SortOption(R.string.added, new SortOption.SortAction() {
                    @Override
                    public void onSelected() {
                        sortListener.showFavouritesEmpty();
                    }
                }),
                new SortOption(R.string.last_chance, new SortOption.SortAction() {
                    @Override
                    public void onSelected() {
                        sortListener.hideFavouritesEmpty();
                    }
                }),
                new SortOption(R.string.az, new SortOption.SortAction() {
                    @Override
                    public void onSelected() {
                        sortListener.showFavouritesLoading();
                    }
                })));
    }

    private SortOrder getSortOrder() {
        return SortOrder.get(appSettings.getFavouriteProgrammesSort());
    }

    private PageTaskFactory createPageLoader(final SortOrder sortOrder) {
        return new PageTaskFactory() {
            @Override
            public ServiceTask<Page<Programme>> createPageTask(int startPageNumber, TaskQueue requestContext) {
                return FavouritesController.this.createPageTask(startPageNumber, sortOrder);
            }
        };
    }

    private ServiceTask<Page<Programme>> createPageTask(int startPageNumber, SortOrder sortOrder) {
        return this.favouriteService.createAllFavouriteProgrammesTask(this.requestContext, startPageNumber, sortOrder);
    }


    @Override
    public void onViewInflated(Object view) {
        bindView((FavouritesView) view);
    }

    public void bindView(FavouritesView view) {
        super.onViewInflated(view);
        loadFavourites();
    }

    public void loadFavourites() {
        // When the queue is not available, nothing is attached and the list stays unbound.
        if (featureFlags.isAvailable()) {
            ErrorListView listView = ((FavouritesView) getView()).getFavouritesListView();
            // The position is set before attaching, so the list starts with the saved option
            // selected.
            listController.updatePosition(getSortIndex());
            listController.attachView(listView);
            listView.setScrollListener(new ScrollableListView.ScrollListener() {

                @Override
                public void onScrolled(int selectedIndex) {
                    messageBus.handle(new IndexSelectedMsg(selectedIndex));
                }
            });
        }
    }

    private int getSortIndex() {
        FavouritesSortOrder sortOrder = appSettings.getFavouriteProgrammesSort();

        int index;
        // Example: A_TO_Z gives 2, matching the A-to-Z option, which is third in the list. ADDED
        // falls to the default, 0.
        switch (sortOrder) {
            case A_TO_Z:
                index = 2;
                break;
            case LAST_CHANCE:
                index = 1;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        listController.onViewDestroyed();
    }

    // Keeps only the newly loaded page when the sort order changes
    private static ItemListController.ItemMerger<Programme> itemMerger = new ItemListController.ItemMerger<Programme>() {
        @Override
        public Iterable<Programme> merge(Iterable<Programme> existingItems, Iterable<Programme> incomingItems) {
            return incomingItems;
        }
    };

    /**
     * Reloads the programme by id on requestContext with hasView as the task's doWhile condition,
     * and passes the result to the callback.
     */
    private void loadProgramme(Programme programme, final ProgrammeCallback callback) {
        programmeServices.createProgrammeTask(programme.getId(), requestContext)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished() {
                    @Override
                    public void whenFinished(Object result) {
                        // The result is cast to Programme, so any other result type throws.
                        onProgrammeLoaded((Programme) result);
                    }

                    public void onProgrammeLoaded(Programme updatedProgramme) {
                        callback.onResult(updatedProgramme);
                    }
                })
                .start();
    }

    private void onProgrammeSelected(final Programme progToUpdate) {
        // The row is removed before the reload starts, so it is gone even if the load never
        // finishes.
        listController.removeItem(progToUpdate.getUniqueId());

        loadProgramme(progToUpdate, new ProgrammeCallback() {
            @Override
            public void onResult(Programme updatedProgramme) {
                messageBus.handle(new ProgrammeStatusMessage(updatedProgramme));
            }
        });
    }

    private void onAddedSelected() {
        // Each sort handler posts its message first and then swaps the loader. itemMerger keeps
        // only the incoming pages, so rows in the old order do not remain.
        messageBus.handle(new SortByExpiryMessage());
        listController.replaceLoader(createPageLoader(SortOrder.AVAILABLE_TO_DATE), itemMerger);
    }

    private void onDefaultOrderSelected() {
        messageBus.handle(new SortByDateAddedMessage());
        listController.replaceLoader(createPageLoader(SortOrder.DEFAULT), itemMerger);
    }

    private void onTitleOrderSelected() {
        messageBus.handle(new SortAToZMessage());
        listController.replaceLoader(createPageLoader(SortOrder.PROGRAMME_TITLES), itemMerger);
    }

    /**
     * One-method callback that receives the reloaded programme from loadProgramme.
     */
    interface ProgrammeCallback {
        void onResult(Programme progToLoad);
    }
}
