/*
 * Serves every read from the local store and mirrors writes to the remote store as tasks on the
 * executor. The constructor first copies everything the remote store holds into the local one on
 * the calling thread. Remote writes therefore lag behind local ones, and their order depends on
 * the executor.
 */
package uk.co.quarator.cache;

import java.util.List;
import java.util.concurrent.Executor;

import uk.co.quarator.download.Download;

public class WriteThroughStore implements ItemStore<String, Download> {

    private final ItemStore<String, Download> remote;
    private final ItemStore<String, Download> local;
    private final Executor executor;

    public WriteThroughStore(ItemStore<String, Download> local, ItemStore<String, Download> remote, Executor executor) {
        this.local = local;
        this.remote = remote;
        this.executor = executor;

        // This copy blocks the constructor until the remote getAll returns.
        for (Download download : this.remote.getAll()) {
            local.put(download);
        }
    }

    @Override
    public void put(final Download download) {

        local.put(download);

        // The local write finishes before the remote put is queued, so get sees the item at once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                remote.put(download);
            }
        });

    }

    @Override
    public Download get(String downloadId) {
        return local.get(downloadId);
    }

    @Override
    public List<Download> getAll() {
        return local.getAll();
    }

    @Override
    public void remove(final String downloadId) {

        // An id held only in the remote store is never removed from it, because the remote remove
        // is queued only when the local store had the id.
        if (local.contains(downloadId)) {
            local.remove(downloadId);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remote.remove(downloadId);
                }
            });
        }
    }

    @Override
    public boolean contains(String assetId) {
        return local.contains(assetId);
    }
}
