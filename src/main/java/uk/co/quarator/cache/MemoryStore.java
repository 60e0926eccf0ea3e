/*
 * Keeps Downloads in memory in insertion order and matches them by id with contentEquals, using
 * linear scans for every lookup. put skips any download whose id is already present, so the list
 * never holds two entries with one id and the first stored instance is kept.
 */
package uk.co.quarator.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.download.Download;

public class MemoryStore implements ItemStore<String, Download> {

    private List<Download> items;

    public MemoryStore() {
        items = new ArrayList<Download>();
    }

    @Override
    public void put(Download download) {

        // A second put with an existing id does not replace the stored item. To update an item,
        // remove it and then put it again.
        if (!contains(download.getId())) {
            items.add(download);
        }
    }

    @Override
    public Download get(String downloadId) {
        for (Download item : items) {
            // A null downloadId throws here from contentEquals.
            if (item.getId().contentEquals(downloadId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public List<Download> getAll() {
        // The read-only view is live, so later puts and removes show through it.
        return Collections.unmodifiableList(items);
    }

    @Override
    public void remove(String downloadId) {

        for (int i = items.size() - 1; i >= 0; i--) {
            Download item = items.get(i);
            if (item.getId().contentEquals(downloadId)) {
                items.remove(i);
                // Because put never lets duplicates in, stopping at the first match removes the
                // only entry with that id.
                break;
            }
        }
    }

    @Override
    public boolean contains(String assetId) {

        for (Download item : items) {
            if (item.getId().contentEquals(assetId)) {
                return true;
            }
        }
        return false;
    }
}
