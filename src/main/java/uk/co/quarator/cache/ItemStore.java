package uk.co.quarator.cache;

import java.util.List;

/**
 * Items are keyed by their id.
 */
public interface ItemStore<KEY, ITEM> {

    /**
     * Implementations return a read-only list.
     */
    public List<ITEM> getAll();

    public ITEM get(KEY downloadId);

    public void put(ITEM download);

    public void remove(KEY downloadId);

    boolean contains(KEY assetId);

}
