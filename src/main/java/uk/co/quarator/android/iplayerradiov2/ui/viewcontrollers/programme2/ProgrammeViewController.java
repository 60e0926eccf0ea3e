/*
 * Drives a station's programme page. A now-playing loader feeds the hero cell, and a now/next
 * broadcast fetch picks the current episode; that episode then sets the programme id of the
 * series, episodes and clips lists and rebuilds the track list. Hero cell listeners that need a
 * Programme are wrapped so the EMPTY now-playing item is filtered out before it is mapped to its
 * programme. Construction wires everything and sets the station on the loader, but now/next is
 * only fetched once bindView attaches a PromoErrorView. Grouped controller states go through
 * SavedState, and share messages on the bus are routed to a ShareController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.share.ShareController;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSubtitleBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSynopsisBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.FavouriteButtonPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.PlayerButtonPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeDetailsBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeShareBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FilterObserver;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.MappingObserver;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.NowPlayingItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.NowPlayingLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.PageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.ProgrammeListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.SeeAllMessageFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.SeriesEpisodesSync;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.BroadcastTrackListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerGroup;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public final class ProgrammeViewController extends BaseViewController
{
    /**
     * Pulls the programme out of a now-playing item so that listeners typed on Programme can be
     * attached to the NowPlayingItem loader.
     */
    private static final MappingObserver.Mapper<NowPlayingItem, Programme> PROGRAMME_MAPPER = new MappingObserver.Mapper<NowPlayingItem, Programme>()
    {
        @Override
        public Programme apply(NowPlayingItem model)
        {
            return model.programme;
        }
    };

    /**
     * Matches only the shared EMPTY item, compared by reference. Passed to FilterObserver, a true
     * result means the item is withheld from the wrapped listener.
     */
    private static final FilterObserver.Predicate<NowPlayingItem> STATION_FILTER = new FilterObserver.Predicate<NowPlayingItem>()
    {
        @Override
        public boolean test(NowPlayingItem model)
        {
            return model == NowPlayingItem.EMPTY;
        }
    };

    private static final String TAG = "a";

    private final StationId stationId;
    private final Dependencies context;
    private final PlayerButtonPresenter playerPresenter;
    private final ProgrammeShareBinder shareBinder;
    private final ScreenInfo screen;
    private final TaskQueue taskQueue;
    private final BroadcastsServices broadcastsServices;
    private final ProgrammeServices programmeServices;
    private final StatsReporter eventTracker;

    /**
     * Largest page size for the lists. The clips list also uses it as its first page size, where
     * series and episodes start at initialItems.
     */
    private int maxItems;

    private final MessageHandler messageBus;
    private final DurationFormatter cellFactory;
    /**
     * Keeps the series and episodes lists in step; the clips list is not bound to it.
     */
    private SeriesEpisodesSync pager;
    /**
     * Groups the station loader and the three lists so their states are saved, restored and
     * destroyed together.
     */
    private ControllerGroup tabController;

    private ProgrammeListController seriesComponent;
    private ProgrammeListController episodesComponent;
    private ProgrammeListController clipsComponent;

    /**
     * Loads the now-playing item for the station and fans it out to the hero cell listeners
     * registered in initLoaders.
     */
    private ModelViewController<NowPlayingItem, StationId> stationLoader;
    /**
     * Rebuilt each time a now/next result has a current broadcast. It is null until then and again
     * after the view is destroyed, so every use checks for null.
     */
    private BroadcastTrackListController trackListController;
    private ShareController shareController;
    private int initialItems;

    private final FavouriteButtonPresenter favouritePresenter;

    /**
     * Order matters here. Fields read by the builders are assigned first, initComponents needs the
     * three presenters created just above, and loadStation needs the stationLoader that
     * initComponents creates.
     */
    public ProgrammeViewController(Dependencies context, MessageHandler messageHandler, StationId stationId, StatsReporter eventTracker, DurationFormatter cellFactory, int initialSize, int maxSize, DownloadQueue favouritesDownloadQueue)
    {
        super(context);

        this.context = context;
        this.eventTracker = eventTracker;
        this.cellFactory = cellFactory;
        // The handlers registered by wrapMessages read shareController when a message is handled,
        // not when they are registered; the field is assigned later, in initComponents.
        messageBus = wrapMessages(messageHandler);
        taskQueue = context.getConfigProvider();
        broadcastsServices = context.getModelServices().getBroadcastsServices();
        programmeServices = context.getModelServices().getProgrammeServices();
        this.stationId = stationId;
        screen = context.getScreenInfo();

        this.initialItems = initialSize;
        this.maxItems = maxSize;

        // These three presenters get the unwrapped messageHandler, while the lists, detail binder
        // and share controller get messageBus.
        shareBinder = new ProgrammeShareBinder(context, messageHandler);
        favouritePresenter = new FavouriteButtonPresenter(context, messageHandler);
        playerPresenter = new PlayerButtonPresenter(context, stationId, messageHandler);

        initComponents();
        loadStation();
    }

    /**
     * Builds the bus used by the lists, the detail binder and the share controller, with share
     * handling for TrackMessage and ProgrammeDetailMessage registered on top of messageHandler.
     */
    private MessageHandler wrapMessages(MessageHandler messageHandler)
    {
        return MessageBinder.create(messageHandler)
                .register(TrackMessage.class, new MessageBinder.Handler2<TrackMessage>()
                {
                    @Override
                    public BaseMessage handle(TrackMessage msg)
                    {
                        // The track is set before the share request so that the request acts on
                        // this message's track; the programme case below follows the same order.
                        shareController.setTrack(msg.getTrack());
                        shareController.onShareTrackRequested();
                        return null;
                    }
                })
                .register(ProgrammeDetailMessage.class, new MessageBinder.Handler2<ProgrammeDetailMessage>()
                {
                    @Override
                    public BaseMessage handle(ProgrammeDetailMessage msg)
                    {
                        shareController.setProgramme(msg.getProgramme());
                        shareController.onShareProgrammeRequested();
                        return null;
                    }
                });
    }

    /**
     * Loaders and lists must exist before initTabController groups them. The share controller is
     * built last, on the wrapped bus, and given the station id.
     */
    private void initComponents()
    {
        initLoaders();
        initTabs();
        initTabController();

        shareController = new ShareController(context, messageBus);
        shareController.setStationId(stationId);
    }

    /**
     * Registers the hero cell listeners. The detail binder and the player presenter see every
     * item, EMPTY included. The image, favourite and share binders only see real items, mapped to
     * their Programme. The favourite presenter is attached only when the navigation target reports
     * My Radio enabled.
     */
    private void initLoaders()
    {
        stationLoader = new ModelViewController<NowPlayingItem, StationId>(new NowPlayingLoader(context), new ModelViewController.ModelIdErrorListener<StationId>()
        {
            @Override
            public void onError(StationId id, Exception e)
            {
                // Guards the cast and the call for a load that fails while no view is bound.
                if (hasView())
                {
                    ((PromoErrorView) getView()).showPromoError();
                }
            }
        });
        stationLoader.addModelListener(new ProgrammeDetailsBinder(screen, messageBus));

        ProgrammeImageLoader imageBinder = new ProgrammeImageLoader(context);
        // The filter is the outer wrapper, so EMPTY is dropped before PROGRAMME_MAPPER reads its
        // programme field.
        stationLoader.addModelListener(filterStation(mapProgramme(imageBinder)));

        if (context.getNavigationTarget().isMyRadioEnabled())
        {
            stationLoader.addModelListener(filterStation(mapProgramme(favouritePresenter)));
        }

        stationLoader.addModelListener(filterStation(mapProgramme(shareBinder)));

        stationLoader.addModelListener(playerPresenter);
    }

    /**
     * Series and episodes are bound to the pager as they are built; clips stand alone.
     */
    private void initTabs()
    {
        pager = new SeriesEpisodesSync();

        seriesComponent = createListComponent(ProgrammeListController.ListMode.SERIES);

        pager.bindSeriesList(seriesComponent);

        episodesComponent = createListComponent(ProgrammeListController.ListMode.EPISODES);
        pager.bindEpisodesList(episodesComponent);

        clipsComponent = createClipsComponent();
    }

    /**
     * Builds the series or the episodes list; only mode differs between the two. Both start with
     * initialItems, grow up to maxItems, and use a see-all that opens the episodes view.
     */
    private ProgrammeListController createListComponent(ProgrammeListController.ListMode mode)
    {
        return new ProgrammeListController(context, messageBus,
                                           new TopLevelBinder<Programme>(
                                                   new ProgrammeSynopsisBinder(context.getScreenInfo(), cellFactory),
                                                   new ProgrammeThumbnailLoader(context),
                                                   new ProgrammeClickHandler(messageBus),
                                                   context.getUiDelegate(),
                                                   new TopLevelBinder.ImageLookup<Programme>()
                                                   {

                                                       @Override
                                                       public ControllerStateKey imageFor(Programme programme)
                                                       {
                                                           // The key pairs this anonymous lookup class with the
                                                           // programme's unique id. The clips lookup is a
                                                           // different anonymous class, so the class passed
                                                           // differs for the same programme.
                                                           return new ControllerStateKey(this.getClass(), programme.getUniqueId());
                                                       }
                                                   },
                                                   new PlaybackProgressProvider(context.getPlaybackStateService()),
                                                   eventTracker),
                                           new SeeAllMessageFactory()
                                           {
                                               @Override
                                               public BaseMessage createSeeAllMessage(TlecId id)
                                               {
                                                   return new ViewAllEpisodesMsg(id);
                                               }
                                           },
                                           new PageLoader()
                                           {
                                               @Override
                                               public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> fetchPage(TlecId tlecId, int limit)
                                               {
                                                   // Fetches up to limit further episodes for the given
                                                   // tlec id.
                                                   return programmeServices.createLimitedMoreEpisodesTask(tlecId, limit);
                                               }
                                           },
                                           initialItems, maxItems, mode

        );
    }

    /**
     * Clips list. Compared with createListComponent, it uses a subtitle binder instead of a
     * synopsis binder, its see-all opens the clips view, its pages come from the clips task, and
     * maxItems serves as both the first and the largest page size.
     */
    private ProgrammeListController createClipsComponent()
    {
        return new ProgrammeListController(context, messageBus,
                                           new TopLevelBinder<Programme>(
                                                   new ProgrammeSubtitleBinder(cellFactory),
                                                   new ProgrammeThumbnailLoader(context),
                                                   new ProgrammeClickHandler(messageBus),
                                                   context.getUiDelegate(),
                                                   new TopLevelBinder.ImageLookup<Programme>()
                                                   {
                                                       @Override
                                                       public ControllerStateKey imageFor(Programme programme)
                                                       {
                                                           return new ControllerStateKey(this.getClass(), programme.getUniqueId());
                                                       }
                                                   },
                                                   new PlaybackProgressProvider(context.getPlaybackStateService()),
                                                   eventTracker
                                           ),
                                           new SeeAllMessageFactory()
                                           {
                                               @Override
                                               public BaseMessage createSeeAllMessage(TlecId id)
                                               {
                                                   return new ViewAllClipsMsg(id);
                                               }
                                           },
                                           new PageLoader()
                                           {
                                               @Override
                                               public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> fetchPage(TlecId tlecId, int limit)
                                               {
                                                   return programmeServices.createLimitedClipsTask(tlecId, limit);
                                               }
                                           },
                                           maxItems, maxItems, ProgrammeListController.ListMode.CLIPS
        );
    }

    private void initTabController()
    {
        // stationLoader joins the group, so destroyAll and state save and restore cover the hero
        // cell as well as the lists.
        tabController = new ControllerGroup.ControllerGroupBuilder().addController(stationLoader)
                .addController(seriesComponent)
                .addController(episodesComponent)
                .addController(clipsComponent)
                .build();
    }

    private ModelViewController.ModelListener<NowPlayingItem> mapProgramme(ModelViewController.ModelListener<Programme> innerListener)
    {
        return MappingObserver.map(innerListener, PROGRAMME_MAPPER);
    }

    private ModelViewController.ModelListener<NowPlayingItem> filterStation(ModelViewController.ModelListener<NowPlayingItem> listener)
    {
        return FilterObserver.filter(listener, STATION_FILTER);
    }

    /**
     * Switches the promo view from loading to content once now/next has arrived. It is skipped
     * when no view is bound.
     */
    private void hideLoading()
    {
        if (hasView())
        {
            ((PromoErrorView) getView()).showPromoContent();
        }
    }

    @Override
    public void onViewInflated(Object view)
    {
        // The view must be a PromoErrorView; any other type fails the cast.
        bindView((PromoErrorView) view);
    }

    public void bindView(PromoErrorView progErr)
    {
        // Called first so that getView and hasView see this view. The later casts of getView, and
        // the hasView check in refreshContent, rely on that.
        super.onViewInflated(progErr);

        stationLoader.attachView(progErr.getHeroCellView());
        seriesComponent.bindView(((PromoErrorView) getView()).getSeriesView());
        episodesComponent.bindView(((PromoErrorView) getView()).getMoreEpisodesView());
        clipsComponent.bindView(((PromoErrorView) getView()).getClipsView());

        // Starts the now/next load and shows the loading state. This is the first now/next fetch,
        // since the constructor only sets the station id on the loader.
        refreshContent();
        ((PromoErrorView) getView()).setOnRetryClickerListener(new FailedToLoadView.RetryListener()
        {
            @Override
            public void onRetry()
            {
                // Retry resets the station loader and fetches now/next again, then posts RetryMsg
                // on the bus.
                stationLoader.reset();
                refreshContent();
                messageBus.handle(new RetryMsg());
            }
        });

        // The controller is not kept in a field; it is only bound to the failed-to-load view.
        new FailedToLoadController(messageBus).bindView(progErr.getFailedToLoadView());

        shareController.onViewInflated(progErr);
    }

    /**
     * Fetches now/next for the station. The validity checker ties the result to a bound view and
     * to this controller's station.
     */
    private void loadNowNext()
    {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> task = broadcastsServices.createNowNextTask(stationId);
        task.setValidityChecker(new StationValidityChecker(stationId));

        task.setOnModelLoadedListener(new ModelLoadedListener()
        {
            @Override
            public void onModelLoaded(Object model)
            {
                onNowNextLoaded((NowNext) model);
            }

            public void onNowNextLoaded(NowNext nowNext)
            {
                ProgrammeViewController.this.onNowNextLoaded(nowNext);
            }
        });

        // A load error switches the view to the promo error state.
        task.setOnErrorListener(new ErrorListener()
        {
            @Override
            public void onError(BaseDataException error)
            {
                ((PromoErrorView) getView()).showPromoError();
            }
        });

        task.enqueue(taskQueue);
    }

    /**
     * Replaces the loading state with the content. If there is a current broadcast, it points the
     * lists at that broadcast's episode and rebuilds the track list; with no current broadcast,
     * the lists and the track list keep what they had.
     */
    private void onNowNextLoaded(NowNext nowNext)
    {
        hideLoading();

        if (nowNext.hasNow())
        {
            Broadcast nowBroadcast = nowNext.getNowUnchecked();
            updateFromBroadcast(nowBroadcast);

            if (trackListController != null)
            {
                // The old track list controller is destroyed before the new one is made, so only
                // one is bound to the track list view.
                trackListController.onViewDestroyed();
            }
            trackListController = new BroadcastTrackListController(context, messageBus, stationId, nowBroadcast);
            trackListController.bindView(((PromoErrorView) getView()).getTrackListView());
        }
    }

    /**
     * The broadcast's episode pid becomes a single ProgrammeId shared by all three lists, so
     * series, episodes and clips all follow the same episode.
     */
    private void updateFromBroadcast(Broadcast firstNow)
    {
        String pid = firstNow.getEpisodePid();
        ProgrammeId episodeId = new ProgrammeId(pid);
        seriesComponent.setProgrammeId(episodeId);
        episodesComponent.setProgrammeId(episodeId);
        clipsComponent.setProgrammeId(episodeId);
    }

    private void loadStation()
    {
        stationLoader.setModelId(stationId);
    }

    /**
     * Hides track list progress, resets the station loader and fetches now/next again; the fetch
     * only happens while a view is bound.
     */
    public void refresh()
    {
        if (trackListController != null)
        {
            trackListController.hideProgress();
        }
        stationLoader.reset();
        refreshContent();
    }

    /**
     * Without a view, nothing is fetched and no state is shown; bindView calls this again once a
     * view exists.
     */
    private void refreshContent()
    {
        if (hasView())
        {
            loadNowNext();
            ((PromoErrorView) getView()).showPromoLoading();
        }
    }

    public void refreshPlayerButton()
    {
        playerPresenter.refresh();
    }

    /**
     * The base class is torn down first, then the pager, the grouped controllers, the track list
     * and the share controller. Nulling trackListController keeps later refresh, pause, resume and
     * setTitle calls from reaching a destroyed controller.
     */
    @Override
    public void onViewDestroyed()
    {
        super.onViewDestroyed();
        pager.onViewDestroyed();
        tabController.destroyAll();
        if (trackListController != null)
        {
            trackListController.onViewDestroyed();
            trackListController = null;
        }
        shareController.onViewDestroyed();
    }

    @Override
    public void restoreState(Object store)
    {
        // A null store means nothing was saved. Otherwise the grouped states are restored first,
        // and the station id is set on the loader afterwards.
        if (store != null)
        {
            SavedState ss = (SavedState) store;
            tabController.restoreStates(ss.tabStates);
            loadStation();    // reload
        }
    }

    @Override
    public Object getState()
    {
        // The snapshot covers only the grouped controllers; the track list and the now/next result
        // are not part of it.
        return new SavedState(this);
    }

    /**
     * While paused, the track list shows its progress state; onResume reloads its tracks.
     */
    public void onPause()
    {
        if (trackListController != null)
        {
            trackListController.showProgress();
        }
    }

    public void onResume()
    {
        if (trackListController != null)
        {
            trackListController.reloadTracks();
        }
    }

    public void updatePlayback(PlayableId playable, Progress progress)
    {
        // Each of the three lists is asked to scroll to the playable.
        seriesComponent.scrollToPlayable(playable);
        episodesComponent.scrollToPlayable(playable);
        clipsComponent.scrollToPlayable(playable);
    }

    public void updateDownload(ProgrammeId programmeId, ListOperation operation)
    {
        // Passed on even when My Radio is off, since the favourite presenter is always
        // constructed; in that case it is only left off the loader.
        favouritePresenter.onFavouriteChanged(programmeId, operation);
    }

    public void updateTlecStatus(TlecId tlecId, ListChange listChange)
    {
        favouritePresenter.onFollowChanged(tlecId, listChange);
    }

    public void setTitle(String title)
    {
        if (trackListController != null)
        {
            trackListController.setTitle(title);
        }
    }

    /**
     * Refreshes the favourite presenter.
     */
    public void stopHeroUpdates()
    {
        if (favouritePresenter != null)
        {
            favouritePresenter.refresh();
        }
    }

    /**
     * Holds the tab group states captured when getState runs; restoreState hands them back to the
     * group.
     */
    private static class SavedState
    {
        Object tabStates;

        public SavedState(ProgrammeViewController vc)
        {
            tabStates = vc.tabController.getStates();
        }
    }

    /**
     * Reports valid only while a view is bound and the station given to this checker equals the
     * controller's station.
     */
    private class StationValidityChecker implements ValidityCheck
    {
        private final StationId stationId;

        StationValidityChecker(StationId stationId)
        {
            this.stationId = stationId;
        }

        @Override
        public boolean isValid()
        {
            return hasView() && ProgrammeViewController.this.stationId.equals(stationId);
        }
    }
}
