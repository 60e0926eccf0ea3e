/*
 * Single access point through which callers obtain each group of model services: stations,
 * programmes, schedules, locator, categories, promotions, config, search, follows, favourites,
 * podcasts, downloads, collections, most popular and tracks. Each getter hands back a service
 * object rather than data. Two getters take a DownloadQueue, so those services are tied to a
 * download queue when they are retrieved.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.CategoriesServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.MostPopularServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;

public interface ModelServices {

	public StationsServices getStationsServices();

	public ProgrammeServices getProgrammeServices();

	public BroadcastsServices getBroadcastsServices();

	public LocatorServices getLocatorServices();

	public CategoriesServices getCategoriesServices();

	public PromotionServices getPromotionServices();

	public ConfigServices getConfigServices();

	public SearchServices getSearchServices();

	/**
	 * The queue is tied to the returned follows service; ModelServicesImpl uses only the queue
	 * passed on the first call and ignores it on later calls.
	 */
	public FollowsService getFollowsService(DownloadQueue downloadQueue);
	
	/**
	 * As with getFollowsService, the queue is tied to the favourites service returned, and
	 * ModelServicesImpl keeps only the first caller's queue.
	 */
	public FavouriteProgrammeService getFavouriteProgrammeService(DownloadQueue downloadQueue);

	public PodcastServices getPodcastServices();
	
	public DownloadServices getDownloadServices();
	
	public CollectionServices getCollectionServices();
	
	public MostPopularServices getMostPopularServices();
	
	public TrackServices getTrackServices();

}
