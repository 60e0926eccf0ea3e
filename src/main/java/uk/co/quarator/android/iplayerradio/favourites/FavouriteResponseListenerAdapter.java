package uk.co.quarator.android.iplayerradio.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;

/**
 * No-op implementation of FavouritesApi.FavouriteResponseListener. Every callback body is empty,
 * so a subclass overrides only the callbacks it needs, and the others silently discard list,
 * success, failure, unauthorised and get results.
 */
public class FavouriteResponseListenerAdapter implements FavouritesApi.FavouriteResponseListener {

    @Override
    public void onFavouritesListReceived(List<Favourite> favourites) {
    }

    @Override
    public void onFavouriteSuccess(String recordId, FavouritesApi.ResponseType responseType) {        
    }

    @Override
    public void onFavouriteFailed(String recordId, FavouritesApi.ResponseType responseType) {
    }

    @Override
    public void onFavouriteUnauthorised(String recordId,
            FavouritesApi.ResponseType responseType) {
    }

    @Override
    public void onFavouriteGet(String recordId, Boolean isFavourite) {        
    }
}
