/*
 * Creates background tasks for reading favourites: whether one id is a favourite, the full
 * favourites list, and a thumbnail image. Each task is tied to the BackgroundTaskQueue passed in.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ProgrammeImage;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.BackgroundTaskQueue;

public interface FavouritesService {

	ServiceTask<FavouritesService$FavouriteState> createIsFavouriteTask(String tlecId, BackgroundTaskQueue requestQueue);
	ServiceTask<List<Favourite>> createAllFavouritesTask(BackgroundTaskQueue requestQueue);
	ServiceTask<ProgrammeImage> createFavouriteThumbnailImageTask(String imagePath, BackgroundTaskQueue requestQueue);

}
