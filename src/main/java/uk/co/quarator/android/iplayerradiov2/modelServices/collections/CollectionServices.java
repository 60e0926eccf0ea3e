/*
 * Declares the collection operations the app can request. Each one is returned as a ServiceTask
 * built for the caller's TaskQueue rather than run at once. Programme lists are paged and can be
 * keyed by a collection or by a brand. The other operations fetch one collection, the station ids
 * linked to a collection, or the navigation promotions for a group.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.collections;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface CollectionServices {
	ServiceTask<Page<Programme>> createProgrammeListTask(CollectionId collectionId, int page, TaskQueue taskQueue);
	ServiceTask<Page<Programme>> createProgrammeListTask(BrandId brandId, int page, TaskQueue taskQueue);
	ServiceTask<Collection> createCollectionTask(CollectionId collectionId, TaskQueue taskQueue);
	
	/**
	 * @return The ids of stations for the given collection.
	 */
	ServiceTask<List<StationId>> createStationsForCollectionTask(CollectionId collectionId, TaskQueue taskQueue);
	
	/**
	 * Keyed by a group rather than a collection, and yields navigation promotions, not Collection
	 * objects.
	 */
	ServiceTask<List<NavigationPromotion>> createHighlightsCollectionsTask(GroupId groupId, TaskQueue taskQueue);
}
