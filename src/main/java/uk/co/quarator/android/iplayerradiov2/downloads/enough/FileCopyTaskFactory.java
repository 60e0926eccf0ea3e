/*
 * Builds FileCopyTasks that copy a file recorded in EnoughDatabase to the path PathResolver gives
 * for the same URI. All tasks share one single-thread executor, so copies run one after another in
 * submission order. The String id passed to create is not used; each task's type is the factory's
 * int id.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;
import uk.co.quarator.download.transfer.PathResolver;

public final class FileCopyTaskFactory implements TaskFactory {

    private final ExecutorService executor;
    private final EnoughDatabase database;
    private final PathResolver assetResolver;
    private final int id;

    public FileCopyTaskFactory(final int id, final PathResolver assetResolver, final EnoughDatabase database) {
        this.id = id;
        this.assetResolver = assetResolver;
        this.database = database;
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public Task create(final String id, final URI uri) {
        // resolveFile returns null when there is no open database or no asset row. Such a task
        // reports an error when started.
        return new FileCopyTask(getType(), uri, database.resolveFile(uri), assetResolver.filePath(uri), executor);
    }

    @Override
    public int getType() {
        return id;
    }

}
