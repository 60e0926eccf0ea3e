package co.uk.miraria.downloader.queue;

import android.content.Context;

import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;
import co.uk.miraria.downloader.source.DownloadSource;
import co.uk.miraria.downloader.target.DownloadTarget;
import co.uk.miraria.downloader.task.DownloadTaskController;

public abstract class DownloadQueueFactory
{
    /**
     * Create a new download queue from a descriptor. Factory is saved in the download queue.
     *
     * @param descriptor the stored queue descriptor
     *
     * @return the restored download queue
     */
    public DownloadQueue createQueue(Context context, DownloadQueueDescriptor descriptor)
    {
        long id = descriptor.getId();
        DownloadQueueState state = descriptor.getState();
        Metadata metadata = descriptor.getMetadata();
        String queueId = descriptor.getQueueId();

        DownloadQueue downloadQueue = createQueue(context, queueId);
        downloadQueue.setId(id);
        downloadQueue.setState(state);
        downloadQueue.setMetadata(metadata);
        return downloadQueue;
    }

    /**
     * Create a new download queue. Factory is saved in the download queue.
     *
     * @param queueId the queue id
     *
     * @return the new download queue
     */
    public DownloadQueue createQueue(Context context, String queueId)
    {
        // Passes this factory into the queue so the queue can create its own source, target and
        // error handler later.
        return new DownloadQueue(queueId, this, context);
    }

    public abstract DownloadQueueController createController(Context context, DownloadQueue downloadQueue);

    protected abstract DownloadSource createSource(Context context);

    protected abstract DownloadTarget createTarget(Context context);

    protected abstract DownloadErrorHandler createErrorHandler(Context context, DownloadQueueController queueController, DownloadTaskController taskController);
}
