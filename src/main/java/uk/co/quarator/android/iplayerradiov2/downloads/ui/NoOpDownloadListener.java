/*
 * Provides one shared TaskListener that ignores finish, progress and error callbacks; it holds no
 * state, so INSTANCE can be reused anywhere.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.ui;

import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;

public final class NoOpDownloadListener implements Task.TaskListener {

    public static final NoOpDownloadListener INSTANCE = new NoOpDownloadListener();

    @Override
    public void onFinished(Task task) {

    }

    @Override
    public void onProgress(Task task, long downloaded, long total) {

    }

    @Override
    public void onError(Failure failure) {

    }
}
