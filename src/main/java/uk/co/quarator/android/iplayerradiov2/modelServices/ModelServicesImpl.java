/*
 * Builds and holds the model services, all sharing the feed manager passed in. Services that need
 * only the feed manager are made in the constructor; promotions and collections also get the
 * shared programme entity cache. The download, podcast and programme services exist only after
 * setDownloadManager supplies a DownloadManager. Search, follows and favourites are built lazily
 * on first request. Once built, each service is kept in a field and handed to every caller, so all
 * callers share its state.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import uk.co.quarator.android.iplayerradiov2.application.FavouriteProgrammeServiceWrapper;
import uk.co.quarator.android.iplayerradiov2.application.FollowsServiceWrapper;
import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroScheduleServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.CategoriesServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.CategoriesServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeServiceImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsServiceImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchResultItemSearchableProvider;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServicesImpl;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.EpisodeLookup;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class ModelServicesImpl
implements ModelServices
{
    private final StationsServices stationsServices;
    /**
     * Not final because programmeServices, podcastServices and downloadServices are assigned in
     * setDownloadManager, and searchServices is assigned lazily.
     */
    private ProgrammeServices programmeServices;
    private final BroadcastsServices broadcastsServices;
    private final LocatorServices locatorServices;
    private final CategoriesServices categoriesServices;
    private final PromotionServices promotionServices;
    private final ConfigServicesImpl configServices;
    private SearchServices searchServices;
    private final TrackServices trackServices;
    private PodcastServices podcastServices;
    private final CollectionServices collectionServices;
    private final MostPopularServices mostPopularServices;
    /**
     * Used only by the search result provider when search services are first built.
     */
    private TaskQueue queue;

    /**
     * Kept for the lazily built search, follows and favourites services; follows and favourites
     * fetch a client from it once, at build time.
     */
    private ClientProvider bbcHttpClientProvider;

    private final FeedManager feedManager;

    private FollowsServiceWrapper followsAppService;

    private FavouriteProgrammeServiceWrapper favouriteProgrammeAppService;

    private DownloadServices downloadServices;


    /**
     * The same cache instance goes to the promotion, collection, programme and search services, so
     * all of them work on one shared store.
     */
    private ProgrammeEntityCache programmeEntityCache = new ProgrammeEntityCache();
    private EpisodeLookup podcastEpisodeStore;

    /**
     * feedManager must be stored before the services below read this.feedManager; the programme,
     * podcast and download services stay null until setDownloadManager runs.
     */
    public ModelServicesImpl(FeedManager feedManager, EpisodeLookup podcastEpisodeStore, TaskQueue queue, ClientProvider bbcHttpClientProvider)
    {
        this.bbcHttpClientProvider = bbcHttpClientProvider;
        this.queue = queue;
        this.feedManager = feedManager;
        this.podcastEpisodeStore = podcastEpisodeStore;
        stationsServices = new StationsServicesImpl(this.feedManager);
        broadcastsServices = new NitroScheduleServices(this.feedManager);
        locatorServices = new LocatorServicesImpl(this.feedManager);
        categoriesServices = new CategoriesServicesImpl(this.feedManager);
        promotionServices = new PromotionServicesImpl(this.feedManager, programmeEntityCache);
        configServices = new ConfigServicesImpl(this.feedManager);
        trackServices = new TrackServicesImpl(this.feedManager);
        collectionServices = new CollectionServicesImpl(this.feedManager, programmeEntityCache);
        mostPopularServices = new MostPopularServicesImpl(this.feedManager);
    }

    @Override
    public StationsServices getStationsServices()
    {
        return stationsServices;
    }

    /**
     * Returns null until setDownloadManager has been called.
     */
    @Override
    public ProgrammeServices getProgrammeServices()
    {
        return programmeServices;
    }

    @Override
    public BroadcastsServices getBroadcastsServices()
    {
        return broadcastsServices;
    }

    @Override
    public LocatorServices getLocatorServices()
    {
        return locatorServices;
    }

    @Override
    public CategoriesServices getCategoriesServices()
    {
        return categoriesServices;
    }

    @Override
    public PromotionServices getPromotionServices()
    {
        return promotionServices;
    }

    @Override
    public ConfigServices getConfigServices()
    {
        return configServices;
    }

    @Override
    public TrackServices getTrackServices()
    {
        return trackServices;
    }

    /**
     * Built on first call and reused afterwards; building it sets up a
     * SearchResultItemSearchableProvider with the queue and client provider.
     */
    @Override
    public SearchServices getSearchServices()
    {
        if(searchServices == null)
        {
            initialiseSearchServices();
        }

        return searchServices;
    }

    /**
     * The downloadQueue is used only when the service is first built. Later calls return the
     * existing wrapper and ignore the argument, so the first call's queue is the one stopped on
     * auto log-out.
     */
    @Override
    public FollowsService getFollowsService(DownloadQueue downloadQueue)
    {
        if(followsAppService == null)
        {
            initialiseFollowsService(downloadQueue);
        }

        return followsAppService;
    }

    /**
     * Same pattern as getFollowsService: only the first caller's queue is wired to the auto
     * log-out listener.
     */
    @Override
    public FavouriteProgrammeService getFavouriteProgrammeService(DownloadQueue downloadQueue) { 

    	 if(favouriteProgrammeAppService == null)
         {
             initialiseFavouriteProgrammeService(downloadQueue);
         }

         return favouriteProgrammeAppService;
    	
    }


    /**
     * Returns null until setDownloadManager has been called.
     */
    @Override
    public PodcastServices getPodcastServices()
    {
        return podcastServices;
    }

    /**
     * Returns null until setDownloadManager has been called.
     */
    @Override
    public DownloadServices getDownloadServices( )
    {
        return downloadServices;
    }

    @Override
    public CollectionServices getCollectionServices()
    {
        return collectionServices;
    }

    @Override
    public MostPopularServices getMostPopularServices()
    {
        return mostPopularServices;
    }

    /**
     * Must be called before the programme, podcast or download services are requested. Each call
     * replaces all three with new instances over the given manager, so references obtained earlier
     * keep pointing to the old ones.
     */
    public void setDownloadManager(DownloadManager downloadManager)
    {
        downloadServices = new DownloadServicesImpl( downloadManager );
        podcastServices = new PodcastServicesImpl(downloadManager, feedManager, podcastEpisodeStore);
        programmeServices = new ProgrammeServicesImpl(feedManager, downloadManager, programmeEntityCache);
    }

    /**
     * Only the provider's getSearchResultItem2Searchable() result is passed on, together with the
     * feed manager and the shared entity cache; the provider itself is not kept.
     */
    private void initialiseSearchServices()
    {
        SearchResultItemSearchableProvider provider = new SearchResultItemSearchableProvider(feedManager, queue, bbcHttpClientProvider);
        searchServices = new SearchServicesImpl(feedManager, programmeEntityCache, provider.getSearchResultItem2Searchable());
    }

    /**
     * Wraps the follows service so that when the wrapper reports an automatic log-out, the given
     * download queue is stopped. The client is fetched from the provider once, here.
     */
    private void initialiseFollowsService(final DownloadQueue bbcIdService)
    {
        followsAppService = new FollowsServiceWrapper( new FollowsServiceImpl(feedManager, bbcHttpClientProvider.getClient()));
        followsAppService.setLogOutListener(new FollowsServiceWrapper.FollowsAutoLogOutListener() {
         @Override
                public void autoLogOut()
         {
          bbcIdService.stop();
         }
        });        
    }

    /**
     * Mirrors initialiseFollowsService for favourites: an automatic log-out reported by the
     * wrapper stops the given download queue.
     */
    private void initialiseFavouriteProgrammeService(final DownloadQueue downloadQueue)
    {
    	favouriteProgrammeAppService = new FavouriteProgrammeServiceWrapper(new FavouriteProgrammeServiceImpl(feedManager, bbcHttpClientProvider.getClient()));
    	favouriteProgrammeAppService.setLogOutListener(new FavouriteProgrammeServiceWrapper.FavouriteAutoLogOutListener(){

    		@Override
    		public void autoLogOut(){
    			downloadQueue.stop();
    		}
    	});
    }
        
}
