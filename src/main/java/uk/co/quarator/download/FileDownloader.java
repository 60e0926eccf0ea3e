/*
 * Runs one task's HTTP download on the supplied executor. A HEAD request reports the content
 * length, and a FileTransfer copies the task's URI using the given destination and partial paths.
 * The transfer's progress, completion and errors are relayed to the task listener, while a
 * cancelled transfer reports nothing.
 */
package uk.co.quarator.download;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.Executor;

import uk.co.quarator.download.model.ErrorType;
import uk.co.quarator.download.transfer.FileDestinationFactory;
import uk.co.quarator.download.transfer.FileTransfer;
import uk.co.quarator.download.transfer.HttpStreamFactory;
import uk.co.quarator.download.transfer.Transfer;

public class FileDownloader {
    private final Executor executor;
    private FileTransfer transfer;

    public FileDownloader(Executor executor) {
        this.executor = executor;
    }

    /**
     * Reads the field once, so the null check and the call see the same object. Until the transfer
     * job has run, there is nothing to cancel.
     */
    public void cancel() {
        FileTransfer transfer = this.transfer;
        if (transfer != null) {
            transfer.cancel();
        }
    }

    /**
     * Queues two separate jobs; whether the length probe finishes before the transfer starts
     * depends on the executor's threading.
     */
    public void start(final Task task, final Task.TaskListener listener, final URI destinationPath, final URI partialPath) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                probeLength(task, listener);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileDownloader.this.transfer = new FileTransfer(new HttpStreamFactory(), new FileDestinationFactory(),
                    task.getUri(), destinationPath, partialPath, 128 * 1024);

                FileDownloader.this.transfer.setListener(new Transfer.TransferListener() {
                    @Override
                    public void onProgress(long length, long max) {
                        listener.onProgress(task, length, max);
                    }

                    @Override
                    public void onComplete() {
                        listener.onFinished(task);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onError(Failure failure) {
                        listener.onError(failure);
                    }
                });
                // An already complete transfer is reported as full progress, using the task's
                // length for both values, and as finished without being started.
                if (FileDownloader.this.transfer.isComplete()) {
                    listener.onProgress(task, task.getLength(), task.getLength());
                    listener.onFinished(task);
                } else {
                    try {
                        FileDownloader.this.transfer.start();
                    } catch (IOException e) {
                        // An IOException from start becomes a network Failure carrying the URI and
                        // the cause.
                        listener.onError(new Failure<FetchError>(ErrorType.network, new FetchError(task.getUri(), e)));
                    }
                }
            }
        });
    }

    private void probeLength(Task task, Task.TaskListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) task.getUri().toURL().openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            // getContentLength gives -1 when the length is unknown; only a positive length is
            // reported, as zero bytes out of that length.
            int length = connection.getContentLength();
            Log.d("FileDownloader", "length - " + length);
            if (length > 0) {
                listener.onProgress(task, 0, length);
            }
        } catch (IOException e) {
            // Probe failures are printed and otherwise ignored, so the transfer job still runs.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
