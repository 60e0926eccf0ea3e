/*
 * Wraps an ItemStore of downloads keyed by string id and passes adds, removals and reads straight
 * through to it. An id counts as queued when the store's lookup for it returns non-null. The first
 * download is whatever getAll lists at index zero, so queue order is the store's list order.
 */
package uk.co.quarator.download;

import java.util.List;

import uk.co.quarator.cache.ItemStore;

public class DownloadQueue {
    private final ItemStore<String, Download> store;

    public DownloadQueue(ItemStore<String, Download> store) {
        this.store = store;
    }

    public void add(Download download) {
        store.put(download);
    }

    public List<Download> getAll() {
        return store.getAll();
    }

    public boolean contains(String id) {
        return store.get(id) != null;
    }

    /**
     * Emptiness is tested by fetching the whole list from the store, not by a separate count.
     */
    public boolean isEmpty() {
        return store.getAll().isEmpty();
    }

    public void remove(String id) {
        store.remove(id);
    }

    /**
     * Throws IndexOutOfBoundsException when the queue is empty; check isEmpty() first.
     */
    public Download first() {
        return store.getAll().get(0);
    }

}
