/*
 * Runs one DRM download as a Task. start marks the task active and hands the URI, the request and
 * one listener object to the DownloadManager. The manager's events come back through that
 * listener, which forwards progress, completion and errors to the single TaskListener and reports
 * start, completion and errors through DrmReporter. The active flag gates progress, completion and
 * error events, and completion or error clears it, so at most one finishing event is passed on per
 * start.
 */
package bbc.co.uk.mobiledrm.v3.url;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DownloadManager;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.ErrorMapper;

import java.net.URI;

import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.model.ErrorType;

final class DownloadTask implements Task {
    private final int taskId;
    private final DownloadManager manager;

    private final URI uri;
    private final DrmRequest request;
    private final DrmReporter reporter;
    /**
     * Holds the last total size seen in progress. getLength falls back to it until the manager
     * reports the download complete.
     */
    private long totalBytes;
    private boolean active;
    private Task.TaskListener listener;

    DownloadTask(int taskId, DownloadManager manager, DrmRequest request, DrmReporter reporter, URI uri) {
        this.taskId = taskId;
        this.manager = manager;
        this.request = request;
        this.reporter = reporter;
        this.uri = uri;
        this.totalBytes = 0;
        this.active = false;
    }

    private final DownloadManager.DownloadListener downloadCallback = new DownloadManager.DownloadListener() {
        @Override
        public void onAccepted() {
            // Acceptance is reported whether or not the task is active.
            reporter.reportStart(request);
        }

        @Override
        public void onProgress(long downloadedBytes, long totalBytes) {
            if (active) {
                // The total is stored even when it is zero or negative, but only positive totals
                // reach the listener.
                DownloadTask.this.totalBytes = totalBytes;
                if (listener != null && totalBytes > 0) {
                    listener.onProgress(DownloadTask.this, downloadedBytes, totalBytes);
                }
            }
        }

        @Override
        public void onComplete() {
            if (active) {
                // Cleared before notifying, so a second completion or error from the manager is
                // ignored.
                active = false;
                if (listener != null) {
                    listener.onFinished(DownloadTask.this);
                }
                reporter.reportComplete(request);
            }
        }

        @Override
        public void onError(DownloadFailure failure) {
            if (active) {
                active = false;

                if (listener != null) {
                    // The failure is mapped to an ErrorType, and the original DownloadFailure is
                    // kept as the payload of the Failure.
                    ErrorType errorType = ErrorMapper.toErrorType(failure);
                    Failure failureResult = new Failure<>(errorType, failure);
                    listener.onError(failureResult);
                }

                reporter.reportError(request, failure);
            }
        }
    };

    @Override
    public void addListener(Task.TaskListener listener) {
        // Replaces any earlier listener, since only one is held.
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return manager.isComplete(request);
    }

    @Override
    public void start() {
        active = true;
        manager.download(uri, request, downloadCallback);
    }

    @Override
    public int getType() {
        // Every task from one factory returns the same number.
        return taskId;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public long getLength() {
        // Once the download is complete, the manager's byte count takes the place of the last
        // progress total.
        if (isReady()) {
            return manager.getBytesDownloaded(request);
        }
        return totalBytes;
    }

    /**
     * Cancel and pause leave active set, so a later completion or failure is still reported. The
     * manager's delete releases the session and deletes the download; its pause keeps the download
     * and pauses it.
     */
    @Override
    public void cancel() {
        manager.delete(request);
    }

    @Override
    public void pause() {
        manager.pause(request);
    }
}
