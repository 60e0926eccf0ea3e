package uk.co.quarator.download.transfer;

import java.io.File;
import java.net.URI;

import uk.co.quarator.download.Failure;
import uk.co.quarator.download.FileDownloader;
import uk.co.quarator.download.Task;

public class FileDownload implements Task {
    private final int type;
    private final URI uri;
    private final FileDownloader downloader;
    private final URI filePath;
    private TaskListener listener;
    private boolean finished = false;
    private final URI partialPath;

    public FileDownload(int type, String id, URI uri, FileDownloader downloader, PathResolver pathResolver) {
        this.type = type;
        this.uri = uri;
        this.downloader = downloader;
        this.filePath = pathResolver.filePath(URI.create(uri.toString() + "-" + id));
        partialPath = pathResolver.partialPath(uri);
    }

    public URI getFilePath() {
        return filePath;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    @Override
    public void addListener( TaskListener l) {
        listener = l;
    }

    @Override
    public boolean isReady() {
        return finished;
    }

    @Override
    public void start() {
        downloader.start(this, new TaskListener() {
            @Override
            public void onFinished(Task task) {
                // The flag is set before forwarding, so the listener already sees isReady as true.
                finished = true;
                listener.onFinished(task);
            }

            @Override
            public void onProgress(Task task, long current, long total) {
                listener.onProgress(task, current, total);
            }

            @Override
            public void onError(Failure error) {
                listener.onError(error);
            }
        }, filePath, partialPath);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    /**
     * Length is read from the final path, so it is zero while no file exists there.
     */
    @Override
    public long getLength() {
        return new File(filePath).length();
    }

    /**
     * Deletes both files but does not touch the downloader; pause instead asks the downloader to
     * cancel and leaves the partial file in place.
     */
    @Override
    public void cancel() {
        new File(filePath).delete();
        new File(partialPath).delete();
    }

    @Override
    public void pause() {
        downloader.cancel();
    }

    /**
     * Only the URI is compared, so tasks with different ids or types for the same URI are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof  FileDownload && ((FileDownload)o).getUri().equals(uri);
    }
}
