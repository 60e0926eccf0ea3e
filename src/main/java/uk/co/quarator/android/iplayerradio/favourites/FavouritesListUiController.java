/*
 * Contract the favourites activity uses to drive its list fragment. When the fragment attaches,
 * the activity injects a task handler, an image cache and two listeners. It then pushes each
 * non-empty list and reports delete-all success or failure.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.util.ImageCache;

public interface FavouritesListUiController {
    void setBackgroundTaskHandler(ModelProviderBgTaskQueueHandler backgroundHandler);
    void setImageCache(ImageCache imageCache);
    void setFavourites(List<Favourite> favourites);
    void setOnTlecSelectedListener(OnTlecSelectedListener listener);
    void onDeleteAllFailed();
    void setOnTlecDeletedListener(OnFavouriteDeleteListener onFavouriteDeleteListener);
    void onAllTlecsDeleted();
}
