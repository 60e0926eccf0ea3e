/*
 * Follows one content item's download through the agent's event stream, retrying some failures and
 * reporting the final outcome to a DownloadListener. The constructor registers with the agent, and
 * every event is filtered by comparing the download's extra string with the held DrmRequest.
 * Errors whose type is in the retryable list pause the download and schedule a restart one second
 * later, up to maxRetries times. Other errors, and errors past that limit, schedule a delayed
 * failure report, which a later non-WAITING state cancels. Completion, a reported failure or
 * release unregisters the observer and removes it from the shared map keyed by content id.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DownloadManager.DownloadListener;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.FailureType;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DownloadRetryObserver implements DownloadObserver {

    private final HssAgent agent;
    private final DrmRequest contentId;
    final DownloadListener callback;
    private final ScheduledExecutorService executor;
    private final long failureDelayMs;
    private final int maxRetries;
    private final int[] retryableErrorTypes;
    /**
     * Counts retries over the observer's whole life and is never reset, so a download that
     * recovers and fails again draws on the same budget of maxRetries.
     */
    private int retryCount = 0;
    /**
     * Error kept for ErrorReportTask; it is set only on the non-retry branch of onError.
     */
    private HSSDownloadError lastError;
    /**
     * Delayed failure report scheduled by onError; it is cancelled by a newer error or by a state
     * other than WAITING.
     */
    private ScheduledFuture<?> pendingFailure;
    private ScheduledFuture<?> retryTask;

    /**
     * Shared map of active observers keyed by content id; this class removes its own entry but
     * never adds one.
     */
    private Map<DrmRequest , DownloadRetryObserver> observers;

    DownloadRetryObserver(HssAgent agent, DrmRequest contentId, DownloadListener callback, ScheduledExecutorService executor, long failureDelayMs, int maxRetries, int[] retryableErrorTypes, Map<DrmRequest, DownloadRetryObserver> observers) {
        this.agent = agent;
        this.contentId = contentId;
        this.callback = callback;
        this.executor = executor;
        this.failureDelayMs = failureDelayMs;
        this.maxRetries = maxRetries;
        this.retryableErrorTypes = retryableErrorTypes;
        this.observers = observers;

        // Registration happens in the constructor, so events can arrive as soon as the object
        // exists; the wrapper keeps its adapter keyed by this instance for later removal.
        agent.registerObserver(this);
    }

    @Override
    public void onStatusChanged(DownloadItem download, HSSDownloadStatus hssDownloadStatus) {
        // Only the FINISHED status of the matching download ends tracking; all other statuses are
        // ignored here.
        if (hssDownloadStatus == HSSDownloadStatus.STATUS_FINISHED && matchesContent(download)) {
            if (download.getRights().isValid()) {
                callback.onComplete();
            } else {
                // A download that finished with invalid rights is reported as a RIGHTS failure
                // carrying the rights object.
                DownloadFailure<DownloadRights> failure = new DownloadFailure<>(FailureType.RIGHTS);
                failure.setInfo(download.getRights());
                callback.onError(failure);
            }

            // Detaching after the callback means the listener hears nothing more from this
            // observer for this content.
            agent.unregisterObserver(this);
            observers.remove(contentId);
        }
    }

    /**
     * Any state other than WAITING of the matching download cancels a pending failure report.
     */
    @Override
    public void onStateChanged(DownloadItem download, HSSDownloadState hssDownloadState) {
        // The download is no longer waiting, cancel the pending failure report
        if (hssDownloadState != HSSDownloadState.WAITING && pendingFailure != null && matchesContent(download)) {
            // cancel(true) may also interrupt ErrorReportTask if it is already running on the
            // executor.
            pendingFailure.cancel(true);
        }
    }

    @Override
    public void onError(final DownloadItem download, HSSDownloadError error) {
        // Events for other downloads and null errors leave the retry and failure state untouched.
        if (!matchesContent(download)) {
            return;
        }
        if (error == null) {
            return;
        }
        // A newer error supersedes any failure report still pending, so at most one report is
        // scheduled at a time.
        if (pendingFailure != null) {
            pendingFailure.cancel(true);
        }
        // Example with maxRetries 3: the first three retryable errors each pause and reschedule
        // while retryCount goes from 0 to 3, and the fourth falls to the failure branch.
        if (isRetryableError(error.type) && (retryCount < maxRetries)) {
            // The download is paused now and restarted by RetryDownloadTask after 1000 ms on the
            // executor.
            agent.pauseDownload2(download.getId());
            // retryTask keeps only the latest scheduled restart, and that is the one release
            // cancels.
            retryTask = executor.schedule(new RetryDownloadTask(agent, download), 1000L, TimeUnit.MILLISECONDS);
            retryCount++;
        } else {
            lastError = error;
            // The report waits failureDelayMs so that a state change away from WAITING can cancel
            // it first.
            pendingFailure = executor.schedule(new ErrorReportTask(this), failureDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Linear scan of the configured types; an empty array makes every error non-retryable.
     */
    private boolean isRetryableError(int errorType) {
        for (final int type : retryableErrorTypes) {
            if (errorType == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgress(DownloadItem download, long total, long totalDownloaded, double percentage) {
        if (matchesContent(download)) {
            // The arguments are swapped into (downloaded, total) order for the listener.
            callback.onProgress(totalDownloaded, total);
        }
    }

    private DrmRequest contentIdOf(DownloadItem download) {
        String contentId = download.getExtra();
        // A null extra is replaced by an empty string before the DrmRequest is built, so the
        // constructor never receives null.
        if (contentId == null) {
            contentId = "";
        }
        return new DrmRequest(contentId);
    }

    private boolean matchesContent(DownloadItem download) {
        return contentIdOf(download).equals(contentId);
    }

    /**
     * Cancels only the scheduled restart, then detaches from the agent and from the shared map.
     */
    public void release() {

        cancelRetry();


        agent.unregisterObserver(this);
        observers.remove(contentId);

    }

    private void cancelRetry() {
        if (retryTask != null) {
            retryTask.cancel(true);
        }

    }

    private void reportError() {
        // Nothing is reported unless onError stored an error, which happens only on its failure
        // branch.
        if (lastError != null) {
            DownloadFailure<HSSDownloadError> failure = new DownloadFailure<>(FailureType.HSS_ERROR);
            failure.setInfo(lastError);
            callback.onError(failure);
            agent.unregisterObserver(this);
            observers.remove(contentId);
        }
    }

    /**
     * Static nested task that holds the observer explicitly and runs reportError on the executor
     * thread.
     */
    private static class ErrorReportTask implements Runnable {
        private final DownloadRetryObserver owner;

        ErrorReportTask(DownloadRetryObserver owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.reportError();
        }
    }

    /**
     * Restarts the download by id, using the DownloadItem captured from the failing event.
     */
    private static class RetryDownloadTask implements Runnable {
        private HssAgent agent;
        private DownloadItem download;

        RetryDownloadTask(HssAgent agent, DownloadItem download) {
            this.agent = agent;
            this.download = download;
        }

        @Override
        public void run() {
            agent.startDownload2(download.getId());
        }
    }
}
