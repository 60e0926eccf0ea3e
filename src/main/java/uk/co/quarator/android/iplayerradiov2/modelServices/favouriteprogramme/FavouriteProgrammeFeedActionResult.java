/*
 * The only result the favourite action feed returns when a request is not rejected.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

public enum FavouriteProgrammeFeedActionResult {
	SUCCESS;
}
