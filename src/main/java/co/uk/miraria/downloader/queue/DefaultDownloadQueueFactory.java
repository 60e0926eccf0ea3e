/*
 * Supplies the standard parts of a download queue: an HTTP source, an external-file target, the
 * default error handler and the default queue controller. It keeps no state. DownloadQueueService
 * creates it by reflection from its class name through Class.forName(...).newInstance(), so it
 * must keep an accessible no-argument constructor.
 */
package co.uk.miraria.downloader.queue;

import android.content.Context;

import co.uk.miraria.downloader.error.DefaultDownloadErrorHandler;
import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.queue.controller.DefaultDownloadQueueController;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.source.DefaultHttpSource;
import co.uk.miraria.downloader.source.DownloadSource;
import co.uk.miraria.downloader.target.DefaultExternalFileTarget;
import co.uk.miraria.downloader.target.DownloadTarget;
import co.uk.miraria.downloader.task.DownloadTaskController;

/**
 * Default factory, used when no non-standard factory is supplied.
 */
public class DefaultDownloadQueueFactory extends DownloadQueueFactory
{
    @Override
    protected DownloadSource createSource(Context context)
    {
        // Builds a new source on every call and ignores the context.
        return new DefaultHttpSource();
    }

    @Override
    protected DownloadTarget createTarget(Context context)
    {
        return new DefaultExternalFileTarget();
    }

    @Override
    protected DownloadErrorHandler createErrorHandler(Context context, DownloadQueueController queueController, DownloadTaskController taskController)
    {
        // Passes on the queue and task controllers it is given, so the handler acts on the same
        // controllers the queue uses.
        return new DefaultDownloadErrorHandler(queueController, taskController);
    }

    @Override
    public DownloadQueueController createController(Context context, DownloadQueue downloadQueue)
    {
        // DownloadQueueService calls onCreate on the returned controller right after this.
        return new DefaultDownloadQueueController(context, downloadQueue);
    }
}
