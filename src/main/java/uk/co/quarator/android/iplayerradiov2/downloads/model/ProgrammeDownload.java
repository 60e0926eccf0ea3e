/*
 * A download Task that first resolves a programme's stream address and then hands the transfer to
 * an inner task from the downloader TaskFactory. While idle, start() runs a ServiceTask from
 * ProgrammeTaskFactory; its result is written as one string to a file named by the programme id,
 * then the inner task is created and started. The constructor reads that file, so a programme
 * looked up before goes straight to the active state without a new lookup. Calls are routed
 * through currentState, and the inner task's events reach the single listener with this object as
 * the task.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import uk.co.quarator.android.iplayerradiov2.downloads.ui.NoOpDownloadListener;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.util.IoUtils;
import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;
import uk.co.quarator.download.model.ErrorType;

public final class ProgrammeDownload implements Task {
    private final Task.TaskListener downloadListener = new ProgrammeDownload.DownloadListener();
    private final DownloadProgress progress = new DownloadProgress();
    private final URI uri;
    private final ProgrammeId programmeId;
    private final String directory;
    private final ProgrammeTaskFactory taskFactory;
    private final TaskFactory downloader;
    /**
     * Starts as a no-op listener so events before addListener are dropped; addListener replaces
     * it, so only one listener is kept.
     */
    private Task.TaskListener listener;
    /**
     * Both flags are read by the lookup's doWhile condition, so pause or cancel affect a running
     * lookup; start clears them.
     */
    private boolean paused;
    private boolean cancelled;
    private DownloadState currentState;

    public ProgrammeDownload(URI uri, ProgrammeId programmeId, String directory, ProgrammeTaskFactory taskFactory, TaskFactory downloader) {
        this.listener = NoOpDownloadListener.INSTANCE;
        this.paused = false;
        this.cancelled = false;
        this.currentState = new ProgrammeDownload.IdleState();
        this.uri = uri;
        this.programmeId = programmeId;
        this.directory = directory;
        this.taskFactory = taskFactory;
        this.downloader = downloader;

        // A missing file and a file without a newline both raise IOException, so either leaves the
        // state idle.
        try {
            // This only builds the inner task; nothing transfers until start() is called.
            this.startDownload(this.loadMetadata().getUri());
        } catch (IOException e) {
            // nothing stored yet; the address is looked up when started
        }

    }

    private void startDownload(String url) {
        Task task = this.downloader.create(this.programmeId.stringValue(), URI.create(url));
        task.addListener(this.downloadListener);
        this.currentState = new ProgrammeDownload.ActiveState(task);
    }

    private DownloadUrlResult loadMetadata() throws IOException {
        FileInputStream fis = null;

        DownloadUrlResult result;
        try {
            File metadataFile = this.metadataFile();
            fis = new FileInputStream(metadataFile);
            // The file holds one writeUTF string, "metadata\nuri"; the address follows the last
            // newline, so the metadata may itself contain newlines; without one the file is
            // treated as missing.
            String stored = (new DataInputStream(fis)).readUTF();
            int split = stored.lastIndexOf('\n');
            if (split < 0) {
                throw new IOException("No address in " + metadataFile);
            }
            // For a stored "a\nb\nc" the metadata is "a\nb" and the address "c".
            result = new DownloadUrlResult(stored.substring(0, split), stored.substring(split + 1));
        } finally {
            IoUtils.close(fis);
        }

        return result;
    }

    private void saveMetadata(DownloadUrlResult information) throws IOException {
        FileOutputStream fos = null;

        try {
            File metadataFile = this.metadataFile();
            fos = new FileOutputStream(metadataFile);
            DataOutputStream out = new DataOutputStream(fos);
            // writeUTF rejects strings whose encoding exceeds 65535 bytes with
            // UTFDataFormatException, an IOException that onMetadataLoaded reports as storage
            // full; any earlier file is overwritten.
            out.writeUTF(information.getMetadata() + "\n" + information.getUri());
        } finally {
            IoUtils.close(fos);
        }

    }

    private File metadataFile() {
        // One file per programme id: read by the constructor, written after a lookup, and deleted
        // by cancel.
        return new File(this.directory, this.programmeId.stringValue());
    }

    @Override
    public void addListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        // False while idle, so a task still waiting for its address is never ready.
        return this.currentState.isReady();
    }

    @Override
    public void start() {
        this.cancelled = false;
        this.paused = false;
        this.currentState.start();
    }

    private void startTask() {
        ServiceTask<DownloadUrlResult> task = this.taskFactory.createTask(this.programmeId);
        task.doWhile(new ServiceTask.Condition() {
             @Override
            public boolean isTrue() {
                // Passed to doWhile; it turns false once pause or cancel sets its flag.
                return !ProgrammeDownload.this.cancelled && !ProgrammeDownload.this.paused;
            }
        });
        task.onException(new ServiceTask.OnException() {
             @Override
            public void onException(Exception exception) {
                // The exception itself is dropped; the listener only gets a general failure naming
                // the programme id.
                ProgrammeDownload.this.listener.onError(new Failure(ErrorType.general, "Error loading programme for pid " + ProgrammeDownload.this.programmeId));
            }
        });
        task.whenFinished(new ServiceTask.WhenFinished<DownloadUrlResult>() {
             @Override
            public void whenFinished(DownloadUrlResult information) {
                this.handleResult(information);
            }

            public void handleResult(DownloadUrlResult information) {
                ProgrammeDownload.this.onMetadataLoaded(information);
            }
        });
        task.start();
    }

    private void onMetadataLoaded(DownloadUrlResult information) {
        try {
            // Saving comes first: if it fails, no inner task is created, the state stays idle and
            // the listener gets a "Storage full" failure whatever the IOException was.
            this.saveMetadata(information);
            this.onDownloaded(information);
        } catch (IOException e) {
            this.listener.onError(new Failure(ErrorType.general, "Storage full"));
        }

    }

    private void onDownloaded(DownloadUrlResult metadata) {
        // Replaces the idle state and starts at once, since this path only runs after start()
        // began the lookup.
        this.startDownload(metadata.getUri());
        this.currentState.start();
    }

    @Override
    public int getType() {
        return this.downloader.getType();
    }

    @Override
    public URI getUri() {
        // The URI given at creation, not the resolved stream address.
        return this.uri;
    }

    @Override
    public long getLength() {
        return this.currentState.getLength();
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        this.currentState.cancel();
        // With the stored address gone, a new ProgrammeDownload for this id will look it up again;
        // File.delete just returns false when no file exists.
        this.metadataFile().delete();
    }

    @Override
    public void pause() {
        this.paused = true;
        // In the idle state only the flag changes; a later start() clears it and begins a new
        // lookup.
        this.currentState.pause();
    }

    private interface DownloadState {
        void start();

        void cancel();

        void pause();

        long getLength();

        boolean isReady();
    }

    /**
     * State before any address is known: start begins a lookup, and the other calls do nothing or
     * report zero length and not ready.
     */
    private class IdleState implements DownloadState {
        private IdleState() {
        }

        @Override
        public void start() {
            ProgrammeDownload.this.startTask();
        }

        @Override
        public void pause() {
        }

        @Override
        public long getLength() {
            return 0L;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }

    private class ActiveState implements DownloadState {
        private Task task;

        public ActiveState(Task task) {
            this.task = task;
        }

        @Override
        public void pause() {
            this.task.pause();
        }

        @Override
        public long getLength() {
            return this.task.getLength();
        }

        @Override
        public boolean isReady() {
            return this.task.isReady();
        }

        @Override
        public void start() {
            this.task.start();
        }

        @Override
        public void cancel() {
            this.task.cancel();
        }
    }

    private class DownloadListener implements Task.TaskListener {
        private DownloadListener() {
        }

        @Override
        public void onFinished(Task task) {
            // Reports this wrapper rather than the inner task, so listeners see the same Task they
            // were added to.
            ProgrammeDownload.this.listener.onFinished(ProgrammeDownload.this);
        }

        @Override
        public void onProgress(Task task, long doneInBytes, long totalInBytes) {
            ProgrammeDownload.this.progress.setProgress(doneInBytes, totalInBytes);
            ProgrammeDownload.this.listener.onProgress(ProgrammeDownload.this, doneInBytes, totalInBytes);
        }

        @Override
        public void onError(Failure error) {
            ProgrammeDownload.this.listener.onError(error);
        }
    }
}
