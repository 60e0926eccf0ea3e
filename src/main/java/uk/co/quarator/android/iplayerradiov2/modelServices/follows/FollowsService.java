/*
 * Entry point for the follows features; each method returns a ServiceTask that the caller
 * configures and starts.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * Facade API to encapsulate the tasks required by the outside world regarding 'follows' features.
 */
public interface FollowsService {

	/**
	 * IsFollowingFeed never produces UNKNOWN; it maps replies only to FOLLOWED or NOT_FOLLOWED.
	 */
	public static enum FollowState {
		UNKNOWN, 
		FOLLOWED,
		NOT_FOLLOWED,
	}
	
	/**
	 * The page and sortOrder end up in the request url.
	 */
	public ServiceTask<Page<Follow>> createAllFollowingTask(TaskQueue taskQueue, int page, SortOrder sortOrder);
	
	public ServiceTask<FollowState> createIsFollowingTask(TlecId tlecId, TaskQueue queue);

	public ServiceTask<BitmapHolder> createFollowThumbnailImageTask(String imageUrl, TaskQueue queue);

}
