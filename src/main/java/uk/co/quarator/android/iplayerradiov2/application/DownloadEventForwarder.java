/*
 * Turns download-queue callbacks into analytics calls on a DownloadAnalytics built from the
 * constructor's arguments. Of the seven callbacks, only added, completed, error and stopped
 * forward anything, each passing the queue item's id. Started, progress and deleted do nothing, so
 * progress ticks never reach analytics.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.j.analytics.DownloadAnalytics;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;

public final class DownloadEventForwarder implements DownloadListener {

    /**
     * Each forwarder makes its own analytics object; it is package-private and final.
     */
    final DownloadAnalytics delegate;

    public DownloadEventForwarder(StatsReporter statsReporter, DownloadManager downloadManager, SettingsReader settingsReader) {
        // The three arguments are passed on unchanged and not kept here.
        delegate = new DownloadAnalytics(statsReporter, downloadManager, settingsReader);
    }

    @Override public void onStarted(DownloadQueueItem item) {
        //ignore
    }

    /**
     * Empty body, so progress updates produce no analytics calls.
     */
    @Override public void onProgress(DownloadQueueItem item, DownloadProgress progress) {
        //ignore
    }

    /**
     * A completion is reported through trackComplete.
     */
    @Override public void onCompleted(DownloadQueueItem item) {
        // Only the item id goes to analytics; no other item data is read here.
        delegate.trackComplete(item.getItemId());
    }

    /**
     * An addition to the queue is reported through trackQueued.
     */
    @Override public void onAdded(DownloadQueueItem item) {
        delegate.trackQueued(item.getItemId());
    }

    @Override public void onDeleted(DownloadQueueItem item) {
        //ignore
    }

    @Override
    public void onError(DownloadQueueItem item, DownloadEvent event) {
        // Error and stop events pass the event along, through trackStateChange and
        // trackStateOnly respectively.
        delegate.trackStateChange(item.getItemId(), event);
    }

    @Override public void onStopped(DownloadQueueItem item, DownloadEvent event) {
        delegate.trackStateOnly(item.getItemId(), event);
    }
}
