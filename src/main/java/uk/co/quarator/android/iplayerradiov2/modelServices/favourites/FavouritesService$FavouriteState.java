/*
 * The answer IsFavouriteFeed gives for whether one id is a favourite.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

public enum FavouritesService$FavouriteState {
	FAVOURITE, NOT_FAVOURITE
}
