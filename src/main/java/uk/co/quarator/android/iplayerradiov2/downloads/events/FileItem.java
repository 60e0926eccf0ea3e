/*
 * Adapts a FileDownload to the Task interface. Each method shown forwards to the wrapped download
 * and adds no state of its own, so listeners, start, pause and cancel act directly on that
 * download. The package-private constructor limits wrapping to this package, and getFilePath,
 * which is not part of Task, exposes the download's file path.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.net.URI;

import uk.co.quarator.download.Task;
import uk.co.quarator.download.transfer.FileDownload;

public final class FileItem implements Task {

    private FileDownload download;

    FileItem(FileDownload download) {
        this.download = download;
    }

    @Override
    public void addListener(TaskListener taskListener) {
        download.addListener(taskListener);
    }

    @Override
    public boolean isReady() {
        return download.isReady();
    }

    @Override
    public void start() {
        download.start();
    }

    @Override
    public int getType() {
        return download.getType();
    }

    @Override
    public URI getUri() {
        return download.getUri();
    }

    @Override
    public long getLength() {
        return download.getLength();
    }

    @Override
    public void cancel() {
        download.cancel();
    }

    @Override
    public void pause() {
        download.pause();
    }

    public URI getFilePath() {
        return download.getFilePath();
    }

}
