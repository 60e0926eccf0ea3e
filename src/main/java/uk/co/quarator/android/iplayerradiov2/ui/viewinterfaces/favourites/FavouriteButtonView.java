package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

/**
 * The favourite button of a programme card.
 */
public interface FavouriteButtonView {
}
