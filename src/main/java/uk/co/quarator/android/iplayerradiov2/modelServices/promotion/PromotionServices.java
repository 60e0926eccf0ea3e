/*
 * Declares the factories for promotion work: paged featured-promotion task queues for one station
 * or across all stations, and a task that loads a promotion image from a template URL under a
 * parent task.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public interface PromotionServices {
    TaskQueue<Page<Promotion>> createFeaturedStationTask(final String stationId, final int lastLoadedPage);

    TaskQueue<Page<Promotion>> createFeaturedPanStationTask(int lastLoadPage);

    ServiceTask<BitmapHolder> createPromotionImageFromUrlTask(String templateImageUrl, uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue parent);
}
