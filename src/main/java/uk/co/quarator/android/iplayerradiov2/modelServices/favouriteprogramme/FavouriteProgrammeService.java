package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public interface FavouriteProgrammeService {

	/**
	 * 
	 * @param queue - {@link TaskQueue} to enqueue the tasks
	 * @param page - page of favourites to fetch
	 * @param sortOrder - order in which the favourites are sorted
	 */
	public ServiceTask<Page<Programme>> createAllFavouriteProgrammesTask(TaskQueue queue, int page, SortOrder sortOrder);

	/**
	 * Resolves whether one programme is currently a favourite.
	 */
	public ServiceTask<FavouriteProgrammeState> createIsFavouriteProgrammeTask(ProgrammeId programmeId, TaskQueue queue);

	public enum FavouriteProgrammeState {
		FAVOURITE_PROGRAMME, NOT_FAVOURITE_PROGRAMME;
	}

}
