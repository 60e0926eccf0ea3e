/*
 * Turns download-engine observer callbacks into calls on registered DownloadListeners. Each engine
 * callback goes through dispatch with a notifier that picks the listener method and with a
 * DownloadQueueItem status, so one engine event becomes one wrapped item delivered to every
 * listener in registration order. The stateless notifiers for start, finish, add and remove are
 * built once and reused. Progress, error and stop notifiers are built per event because they carry
 * that event's data. Progress is throttled through the shared lastSendTimeMillis field, and
 * listeners are kept in a plain list managed by addListener and removeListener.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.SettingsProvider;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.download.Code;
import uk.co.quarator.download.Download;
import uk.co.quarator.download.DownloadStats;
import uk.co.quarator.download.DownloadEngine.DownloadObserver;
import uk.co.quarator.download.Failure;

class DownloadEventPublisher implements DownloadObserver {
    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.downloads.e.m";
    private final List<DownloadListener> listeners;
    private BitrateProvider settings;
    private SettingsProvider application;
    /**
     * Time of the last forwarded progress event; starting at 0 lets the first progress event pass
     * the throttle.
     */
    private long lastSendTimeMillis = 0;
    private final DownloadNotifier startedNotifier = new StartedNotifier();
    private final DownloadNotifier completedNotifier = new CompletedNotifier();
    private final DownloadNotifier incompleteNotifier = new IncompleteNotifier();
    private final DownloadNotifier deletedNotifier = new DeletedNotifier();

    public DownloadEventPublisher(final BitrateProvider settings, final SettingsProvider application) {
        this.listeners = new ArrayList<DownloadListener>();
        this.settings = settings;
        this.application = application;
    }

    @Override
    public void onStarted(final Download download) {
        // Started downloads carry status Incomplete, the same as onAdded, so listeners tell them
        // apart only by which method is called.
        dispatch(download, startedNotifier, DownloadQueueItem.DownloadStatus.Incomplete);
    }

    @Override
    public void onFinished(final Download download) {
        dispatch(download, completedNotifier, DownloadQueueItem.DownloadStatus.Completed);
    }

    @Override
    public void onAdded(final Download download) {
        // An engine add reaches listeners through onAdded with status Incomplete.
        dispatch(download, incompleteNotifier, DownloadQueueItem.DownloadStatus.Incomplete);
    }

    @Override
    public void onProgress(final Download download, final DownloadStats stats) {
        // progress is forwarded at most once every 200 ms
        if (isThrottleElapsed()) {
            DownloadProgress progress = new DownloadProgress(stats);
            dispatch(download, new ProgressNotifier(progress), DownloadQueueItem.DownloadStatus.Incomplete);
            // The timestamp is taken after dispatch, so time spent in listeners counts toward the
            // next 200 ms window; skipped progress events are dropped, not queued.
            lastSendTimeMillis = System.currentTimeMillis();
        }
    }

    private boolean isThrottleElapsed() {
        // Strictly more than 200 ms must pass: with a last send at 1000, an event at 1200 is
        // skipped and one at 1201 is sent.
        return lastSendTimeMillis + 200 < System.currentTimeMillis();
    }

    @Override
    public void onRemoved(final Download download) {
        // Removal reaches listeners through onDeleted with status Deleted.
        dispatch(download, deletedNotifier, DownloadQueueItem.DownloadStatus.Deleted);
    }

    @Override
    public void onError(final Download download, final Failure error) {
        // The failure is wrapped once, so every listener receives the same DownloadEvent object.
        DownloadEvent errorEvent = new DownloadEvent(error);
        dispatch(download, new ErrorNotifier(errorEvent), DownloadQueueItem.DownloadStatus.Failed);
    }

    @Override
    public void onStopped(final Download download, final Code code) {
        DownloadEvent stopEvent = new DownloadEvent(code);
        // A stop goes to listeners as onStopped, and the item is still marked Incomplete.
        dispatch(download, new ConnectionErrorNotifier(stopEvent), DownloadQueueItem.DownloadStatus.Incomplete);
    }

    private void dispatch(final Download download, final DownloadNotifier notifier, final DownloadQueueItem.DownloadStatus status) {
        // Iterates over a copy so a listener that adds or removes listeners while being notified
        // doesn't cause a ConcurrentModificationException; such changes take effect from the next
        // event.
        List<DownloadListener> copy = new ArrayList<DownloadListener>(listeners);
        // One item is built per event and shared by all listeners, and it is built even when no
        // listener is registered.
        DownloadQueueItem item = new DownloadQueueItem(download, status, settings, application);
        for (DownloadListener listener : copy) {
            notifier.notify(listener, item);
        }
    }

    private static class ConnectionErrorNotifier implements DownloadNotifier {
        private final DownloadEvent data;

        public ConnectionErrorNotifier(final DownloadEvent data) {
            this.data = data;
        }

        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            // The item goes first and the stop event second; the field shares the parameter's
            // name, hence this.data.
            listener.onStopped(data, this.data);
        }
    }

    private static class ErrorNotifier implements DownloadNotifier {
        private final DownloadEvent data;

        public ErrorNotifier(final DownloadEvent data) {
            this.data = data;
        }

        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            // Errors arrive at listeners through onError, with the status set to Failed.
            listener.onError(data, this.data);
        }
    }

    private static class ProgressNotifier implements DownloadNotifier {
        private final DownloadProgress data;

        public ProgressNotifier(final DownloadProgress data) {
            this.data = data;
        }

        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            listener.onProgress(data, this.data);
        }
    }

    private static class DeletedNotifier implements DownloadNotifier {
        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            listener.onDeleted(data);
        }
    }

    private static class IncompleteNotifier implements DownloadNotifier {
        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            listener.onAdded(data);
        }
    }

    private static class CompletedNotifier implements DownloadNotifier {
        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            // onFinished events reach listeners through onCompleted, with the status set to
            // Completed.
            listener.onCompleted(data);
        }
    }

    private static class StartedNotifier implements DownloadNotifier {
        @Override
        public void notify(final DownloadListener listener, final DownloadQueueItem data) {
            listener.onStarted(data);
        }
    }

    public void addListener(final DownloadListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    private interface DownloadNotifier {
        /**
         * Maps one event kind to one listener method; dispatch calls it once per listener.
         */
        void notify(DownloadListener listener, DownloadQueueItem data);
    }

    public void removeListener(final DownloadListener listener) {
        // Removes only the first entry equal to the argument; removing a listener that isn't
        // registered does nothing.
        listeners.remove(listener);
    }

}
