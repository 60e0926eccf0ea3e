package uk.co.quarator.cache;

import java.util.List;

import uk.co.quarator.download.Download;

/**
 * Downloads are keyed by their id.
 */
public interface ItemStore {

    /**
     * Implementations return a read-only list.
     */
    public List<Download> getAll();

    public Download get(String downloadId);

    public void put(Download download);

    public void remove(String downloadId);

    boolean contains(String assetId);

}
