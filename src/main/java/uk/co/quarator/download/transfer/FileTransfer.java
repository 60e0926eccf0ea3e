/*
 * Copies one URI into a partial file and, when the copy succeeds, renames that file to the
 * destination path. A copy resumes from whatever the partial file already holds. start opens the
 * stream and destination on the calling thread, runs the copy loop on this instance's executor,
 * and blocks until the loop ends. It then reports exactly one of onComplete, onError or
 * onCancelled to the listener, so setListener must come before start. Because start blocks, cancel
 * has to be called from another thread. Closing the stream and destination is queued on the same
 * executor as the copy.
 */
package uk.co.quarator.download.transfer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import uk.co.quarator.download.ExecutorFactory;
import uk.co.quarator.download.Failure;
import uk.co.quarator.download.FetchError;
import uk.co.quarator.download.model.ErrorType;

public class FileTransfer implements Transfer {
    private static final String TAG = "f";
    /**
     * Each instance creates its own executor, and start shuts it down when it finishes.
     */
    private final ExecutorService executor = ExecutorFactory.newSerialExecutor("fileDwnldr");
    private final StreamFactory streamFactory;
    private final DestinationFactory destinationFactory;
    private final URI uri;
    private final URI destinationPath;
    private final URI partialPath;
    private final int bufferSize;

    private Future<Boolean> future;
    private TransferListener listener;

    public FileTransfer(StreamFactory streamFactory, DestinationFactory destinationFactory, URI uri, URI destinationPath, URI partialPath, int bufferSize) {
        this.streamFactory = streamFactory;
        this.destinationFactory = destinationFactory;
        this.uri = uri;
        this.destinationPath = destinationPath;
        this.partialPath = partialPath;
        this.bufferSize = bufferSize;
    }

    public void setListener(final TransferListener listener) {
        this.listener = listener;
    }

    public void start() throws IOException {
        final Stream stream = streamFactory.open(uri);
        final Destination destination = destinationFactory.open(partialPath);

        destination.open();
        // The partial file's length is the resume offset: with 1000 bytes already on disk, the
        // stream requests data from byte 1000 onward.
        stream.open(destination.length());

        future = executor.submit(new Callable() {

            @Override
            public Object call() throws IOException {
                return copy();
            }

            public Boolean copy() throws IOException {
                // Counting starts at the bytes already held, so progress is reported for the whole
                // file: 1000 held plus 500 read gives 1500.
                long transferred = destination.length();
                byte[] buffer = new byte[bufferSize];

                int progressCount = 0;
                while(!stream.isEof() && !Thread.interrupted()) {
                    long transferSize = stream.read(buffer);
                    // the end-of-stream read returns -1, which is no byte transferred
                    transferred += Math.max(transferSize, 0);
                    destination.write(buffer, transferSize);

                    progressCount += transferSize;
                    // Progress is reported about once per buffer's worth of data and always at end
                    // of stream. With bufferSize 8192 and reads of 4096, every second read calls
                    // onProgress.
                    if(progressCount >= bufferSize || stream.isEof()) {
                        listener.onProgress(transferred, stream.length());
                        progressCount = 0;
                    }
                }

                return  !Thread.interrupted();
            }
        });

        try {
            // Blocks until the copy ends. An IOException from the loop arrives here as an
            // ExecutionException, and cancellation arrives as a CancellationException.
            future.get();
            // The rename runs only after get returns without throwing.
            new File(partialPath).renameTo(new File(destinationPath));
            listener.onComplete();

        } catch (InterruptedException | CancellationException e) {
            // a cancelled transfer is reported after cleanup
        } catch (ExecutionException e) {
            listener.onError(new Failure<>(ErrorType.network, new FetchError(uri, e)));
        } finally {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    stream.close();
                    destination.close();
                }
            });
        }

        if(future.isCancelled()) {
            listener.onCancelled();
        }

        // The executor is single-use: a second start() would fail to submit.
        executor.shutdown();
    }

    /**
     * The copy counts as complete when the destination file exists, and that file is created by
     * the rename after a successful copy.
     */
    public boolean isComplete() {
        return new File(destinationPath).exists();
    }

    /**
     * Safe to call before start(); it only interrupts a copy already submitted.
     */
    public void cancel() {
        if(future != null) {
            future.cancel(true);
        }
    }

}
