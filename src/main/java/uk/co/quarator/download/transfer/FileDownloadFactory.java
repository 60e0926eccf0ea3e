/*
 * Builds FileDownload tasks that all share one fixed type, one executor and one PathResolver. Each
 * task gets its own new FileDownloader wrapped around that shared executor. getType reports the
 * same type that every created task carries.
 */
package uk.co.quarator.download.transfer;

import java.net.URI;
import java.util.concurrent.Executor;

import uk.co.quarator.download.FileDownloader;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;

public class FileDownloadFactory implements TaskFactory {
    private final int type;
    private final Executor executor;
    private final PathResolver pathResolver;

    public FileDownloadFactory(int type, Executor executor, PathResolver pathResolver) {
        this.type = type;
        this.executor = executor;
        this.pathResolver = pathResolver;
    }

    @Override
    public Task create(String id, URI uri) {
        return new FileDownload(type, id, uri, new FileDownloader(executor), pathResolver);
    }

    @Override
    public int getType() {
        return type;
    }
}
