/*
 * Disk-backed Cache of ByteProvider bodies, with closing, adjustable purge water marks in bytes
 * and a test-only clear.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;

public interface IFileCache extends Cache<ByteProvider> {

    public abstract void close();

    public abstract void setLowWaterMark(int lwm);

    public abstract void setHighWaterMark(int hwm);

    public abstract void clearForTest();

}
