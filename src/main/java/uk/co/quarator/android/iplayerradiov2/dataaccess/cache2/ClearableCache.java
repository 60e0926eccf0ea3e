package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;

/**
 * Extends the fetcher contract so a cache can stand in wherever a remote fetcher is used.
 */
public interface ClearableCache extends RemoteFetcher<ByteSource> {

    /**
     * Allow callers to clear the cache if needed.
     * This should use blocking operations.
     */
    void clear();
}
