/*
 * Stored queue record that DownloadQueueService loads, restoring its queue through the factory
 * class named by getFactory.
 */
package co.uk.miraria.downloader.queue;

import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;

public interface DownloadQueueDescriptor
{
    DownloadQueueState getState();

    Metadata getMetadata();

    long getId();

    String getQueueId();

    String getFactory();
}
