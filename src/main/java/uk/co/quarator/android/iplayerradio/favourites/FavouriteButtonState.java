/*
 * The seven display states that FavouriteButton.setState switches between.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public enum FavouriteButtonState {
    ADD, ADDING, ADDED, REMOVING, ERROR_DELETE, ERROR_ADD, HIDDEN
}
