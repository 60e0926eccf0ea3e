/*
 * Chooses the image task for a download's thumbnail. Items with a media stream load the programme
 * thumbnail by their programme id, and all others load a podcast episode image by their item id.
 * The services come from the model services in Dependencies, and the TaskQueue taken from the
 * config provider is handed to every task created.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

class DownloadThumbnailTasks implements ImageTaskFactory<DownloadQueueItem> {

    private ProgrammeServices programmeServices;
    private final PodcastServices podcastServices;
    private final TaskQueue imageCache;

    public DownloadThumbnailTasks(Dependencies dependencies) {
        programmeServices = dependencies.getModelServices().getProgrammeServices();
        podcastServices = dependencies.getModelServices().getPodcastServices();
        imageCache = dependencies.getConfigProvider();
    }

    @Override
    public ServiceTask<BitmapHolder> createImageTask(DownloadQueueItem item) {
        // hasMediaStream separates the two kinds, and getProgrammeId is read only on the stream
        // branch.
        if (item.hasMediaStream()) {
            return programmeServices.createProgrammeThumbnailImageTask(new ProgrammeId(item.getProgrammeId()), imageCache);
        } else {
            return podcastServices.createPodcastEpisodeImageTask(item.getItemId(), imageCache);
        }
    }
}
