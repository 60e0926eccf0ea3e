/*
 * Runs the copy on the executor it is given and reports to a single listener. On success it calls
 * onProgress(1, 1) and then onFinished; otherwise it calls onError with a general Failure and an
 * empty message. isReady and getLength look only at the destination file, so a finished copy is
 * what makes the task ready. getType returns the int given at construction.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.util.IoUtils;
import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.model.ErrorType;

/**
 * Task that moves an already downloaded file into its download-store path. It copies the file,
 * then deletes the source once the copy worked.
 */
public final class FileCopyTask implements Task {

    /**
     * Identifies the task to its caller and is never opened as a file; the two URIs below are the
     * files.
     */
    private final URI uri;
    /**
     * May be null, in which case start reports an error without touching any file.
     */
    private final URI sourceUri;
    private final URI destinationUri;
    private final Executor executor;
    /**
     * Only one listener is kept; a second addListener replaces the first.
     */
    private TaskListener listener;
    private final int id;

    public FileCopyTask(final int id, final URI uri, final URI sourceUri, final URI destinationUri,
            final Executor executor) {
        this.id = id;
        this.uri = uri;
        this.sourceUri = sourceUri;
        this.destinationUri = destinationUri;
        this.executor = executor;
    }

    @Override
    public void addListener(final TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Removes only the destination file; the source is left as it is.
        new File(destinationUri).delete();
    }

    @Override
    public boolean isReady() {
        return new File(destinationUri).exists();
    }

    @Override
    public void pause() {
    }

    @Override
    public void start() {
        // The copy runs off the caller's thread, so listener callbacks arrive on the executor's
        // thread.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (sourceUri == null) {
                    listener.onError(new Failure(ErrorType.general, ""));
                } else {
                    copyFile();
                }
            }
        });
    }

    private void copyFile() {
        File sourceFile = new File(sourceUri);
        if (copyStream(sourceFile, new File(destinationUri))) {
            if (listener != null) {
                listener.onProgress(this, 1, 1);
                listener.onFinished(this);
            }
            // Deleted only after a copy that worked, so a failure can be retried from this file.
            sourceFile.delete();
        } else {
            if (listener != null) {
                listener.onError(new Failure(ErrorType.general, ""));
            }
        }
    }

    private boolean copyStream(final File sourceFile, final File destinationFile) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destinationFile);

            // IOUtils.copy streams every byte. An IOException from opening or copying yields
            // false, and the finally block closes both streams either way.
            IOUtils.copy(inStream, outStream);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(inStream);
            IoUtils.closeQuietly(outStream);
        }
    }

    @Override
    public int getType() {
        return id;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public long getLength() {
        // File.length gives 0 while the destination does not exist yet.
        return new File(destinationUri).length();
    }

    public URI getDestinationUri() {
        return destinationUri;
    }
}
