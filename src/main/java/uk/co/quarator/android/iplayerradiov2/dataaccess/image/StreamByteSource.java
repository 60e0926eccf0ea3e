/*
 * Reads the whole stream on the first read() call, closes it, and returns the cached array on
 * later calls. Subclasses decide in onReadError how an IOException is reported.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.WrappedDataException;
import uk.co.quarator.android.iplayerradiov2.util.IoUtils;

/**
 * Stream backed {@link ByteSource}. 
 *
 */
public abstract class StreamByteSource implements ByteSource {

    private final InputStream stream;
    private byte[] cachedBytes = null;


    /**
     * Constructor. 
     * 
     * @param stream The stream to back this object.
     */
    public StreamByteSource(InputStream stream) {
	this.stream = stream;
    }
    
    @Override
    public byte[] read() throws WrappedDataException {
	if (cachedBytes == null) {
	    try {
		cachedBytes = IOUtils.toByteArray(stream);
	    } catch (IOException e) {
		onReadError(e);
	    }

	    finally {
		// The stream is closed even after a failed read. Only the cached array makes repeated
		// read() calls return data, since the stream itself can be consumed once.
		IoUtils.closeQuietly(stream);
	    }
	}
	
	return cachedBytes;
    }
    
    protected abstract void onReadError(IOException cause) throws WrappedDataException;
}
