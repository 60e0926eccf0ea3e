/*
 * The three favourites sort settings, matched by getSortIndex.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites;

public enum FavouritesSortOrder {
    ADDED, LAST_CHANCE, A_TO_Z
}
