/*
 * Callbacks for the favourites list: one asks for tlec ids to be removed, the other receives the
 * favourites that remain.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;

public interface OnFavouriteDeleteListener {
    void onFavouritesDeleteRequested(List<String> favouritesToRemove);

    void onFavouritesDeleteAnimationComplete(List<Favourite> favourites);
}
