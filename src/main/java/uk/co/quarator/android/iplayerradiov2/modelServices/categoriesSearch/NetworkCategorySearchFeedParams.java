package uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch;

/**
 * Adds stationId to the base params so NetworkCategorySearchFeed can restrict results to one
 * station.
 */
public final class NetworkCategorySearchFeedParams extends CategorySearchFeedParams {

	// Station the search is restricted to

	public String stationId;
	
}
