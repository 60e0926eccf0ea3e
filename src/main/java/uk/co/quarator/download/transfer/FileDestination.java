/*
 * Appends bytes to a local file and keeps a running byte count. The count starts at the file's
 * size on disk, or zero if the file does not exist, and grows with each non-negative write.
 * FileTransfer uses this count as the offset to resume from. open must come before write, because
 * until then there is no output stream and writes are dropped silently.
 */
package uk.co.quarator.download.transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

public class FileDestination implements Destination {
    private final File file;
    private FileOutputStream outputStream;
    private long length;

    public FileDestination(URI path) {
        file = new File(path);
        length = file.length();
    }

    @Override
    public void write(byte[] buffer, long transferSize) {
        // Negative counts, such as the -1 end-of-stream read, are skipped; write errors are
        // rethrown as unchecked exceptions.
        if(outputStream != null && transferSize >= 0) {
            try {
                outputStream.write(buffer, 0, (int)transferSize);
                length += transferSize;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Append mode keeps bytes from an earlier run, so new data lands after them and matches the
     * resume offset taken from length.
     */
    @Override
    public void open() throws IOException {
        outputStream = new FileOutputStream(file, true);
    }

    @Override
    public void close() {
        try {
            if(outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long length() {
        return length;
    }
}
