/*
 * Contract for showing or hiding the favourites empty state, and for showing loading.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

public interface FavouritesEmptyView {

    void showFavouritesEmpty();

    void hideFavouritesEmpty();

    void showFavouritesLoading();
}
