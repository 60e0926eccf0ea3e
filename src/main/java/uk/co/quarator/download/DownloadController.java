/*
 * Holds at most one current download and wires it to a ProgressTracker and to one store listener.
 * That listener is set through addListener, which must come before save, because save and every
 * callback call it. Completion detaches the download and then reports it finished. An error pauses
 * and detaches it before reporting. Detaching clears the download's listeners and stops the
 * tracker's timer.
 */
package uk.co.quarator.download;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DownloadController implements ProgressTracker.ProgressListener, DownloadStore {
    private Download current;
    private DownloadStore.Listener listener;
    private ProgressTracker tracker;

    @Override
    public void save(final Download download) {
        tracker = new ProgressTracker(download, this);
        current = download;
        current.addListener(tracker);
        // Listeners already copied for an in-flight notification still receive it, even after
        // detach clears the set.
        current.addListener(new Download.DownloadListener() {
            @Override
            public void onComplete(Download download) {
                detach(download.getId());
                listener.onFinished(download);
            }

            @Override
            public void onProgress(Download download, DownloadStats stats) {
                listener.onProgress(download, stats);
            }

            @Override
            public void onError(Download download, Failure failure) {
                DownloadController.this.clear();
                listener.onError(download, failure);
            }
        });
        tracker.start();
        download.start();
        listener.onStarted(download);
    }

    @Override
    public void removeById(String id) {
        if (current != null && current.getId().equals(id)) {
            current.pause();
            detach(id);
        }
    }

    /**
     * Needs a current download and a tracker, since both are dereferenced. cancelIfMatches returns
     * null on a matching id, which drops the tracker.
     */
    public void detach(@NotNull String id) {
        if (id.equals(current.getId())) {
            current.clearListeners();
            current = null;
        }

        tracker = tracker.cancelIfMatches(id);
    }

    @Override
    public boolean hasDownload() {
        return current != null;
    }

    @Override
    public void addListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public List<Download> getAll() {
        // The one-element list holds current even when it is null.
        return new ArrayList<Download>() {{
            add(current);
        }};
    }

    @Override
    public boolean contains(String id) {
        return current != null && current.getId().equals(id);
    }

    @Override
    public void clear() {
        if (hasDownload()) {
            current.pause();
            detach(current.getId());
        }
    }

    /**
     * Receives the tracker's five-second timed updates, in addition to the download's direct
     * progress forwarded above.
     */
    @Override
    public void onProgress(Download download, DownloadStats stats) {
        listener.onProgress(download, stats);
    }
}
