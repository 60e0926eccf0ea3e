/*
 * Has a single value; failed actions surface as exceptions, never as a result.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

public enum FavouriteFeedActionResult {
	SUCCESS;
	
}
