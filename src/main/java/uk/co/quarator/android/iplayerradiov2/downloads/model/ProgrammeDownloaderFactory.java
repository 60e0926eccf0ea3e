/*
 * Wraps every created task in a ProgrammeDownload, treating the item id as a programme id and
 * passing along the metadata directory, the lookup factory and the inner downloader factory that
 * does the transfer.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.net.URI;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;

public final class ProgrammeDownloaderFactory implements TaskFactory {
    private final TaskFactory downloaderFactory;
    private final ProgrammeTaskFactory taskFactory;
    private String directory;

    public ProgrammeDownloaderFactory(String directory, TaskFactory downloaderFactory, ProgrammeTaskFactory taskFactory) {
        this.directory = directory;
        this.downloaderFactory = downloaderFactory;
        this.taskFactory = taskFactory;
    }

    @Override
    public Task create(String itemId, URI uri) {
        return new ProgrammeDownload(uri, new ProgrammeId(itemId), this.directory, this.taskFactory, this.downloaderFactory);
    }

    @Override
    public int getType() {
        // Reports the inner factory's type, matching ProgrammeDownload.getType.
        return this.downloaderFactory.getType();
    }

}
