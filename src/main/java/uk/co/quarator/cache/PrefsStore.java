package uk.co.quarator.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import uk.co.quarator.download.Download;
import uk.co.quarator.download.TaskRegistry;

/**
 * Stores each download's JSON under its id, plus an ordered index. The keys are
 * prefix_ORDER_0..n-1, each holding an id, and prefix_SIZE holds n. A read/write lock guards all
 * of this within one process.
 */
public class PrefsStore<ITEM extends Download> implements ItemStore<String, ITEM> {

    private final String sizeKey;
    private final String orderKeyPrefix;
    private final SharedPreferences prefs;

    private final ReadWriteLock lock;
    private final TaskRegistry factory;

    public PrefsStore(String prefsKey, Context context, TaskRegistry factory) {
        this.factory = factory;
        // The store's own keys share this file with the download ids. An id equal to the size or
        // order key would collide with it.
        prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        sizeKey = prefsKey + "_SIZE";
        orderKeyPrefix = prefsKey + "_ORDER_";

        lock = new ReentrantReadWriteLock();
    }

    @Override
    public void put(ITEM download) {
        lock.writeLock().lock();
        SharedPreferences.Editor editor = prefs.edit();

        String json = ItemJson.toJson(download);
        editor.putString(download.getId(), json);
        // The size key is read from prefs before apply, so the old size becomes the new slot. With
        // size 3, the id goes to _ORDER_3 and size becomes 4. An id that is already stored keeps
        // its existing order slot.
        if (!prefs.contains(download.getId())) {
            writeOrderKey(editor, download, prefs.getInt(sizeKey, 0));
            nextIndex(editor);
        }

        // apply commits asynchronously, but SharedPreferences updates its in-memory values at
        // once, so reads after unlock see the change.
        editor.apply();
        lock.writeLock().unlock();
    }

    private void writeOrderKey(SharedPreferences.Editor editor, ITEM download, int index) {
        String key = orderKeyPrefix + index;
        editor.putString(key, download.getId());
    }

    /**
     * The returned value is ignored by put, which only needs the size to go up by one.
     */
    private int nextIndex(SharedPreferences.Editor editor) {
        int index = prefs.getInt(sizeKey, 0);
        editor.putInt(sizeKey, index + 1);
        return index;
    }

    @Override
    public ITEM get(String downloadId) {

        lock.readLock().lock();

        ITEM download = null;

        String json = prefs.getString(downloadId, null);
        if (json != null) {
            // A stored entry that is not valid JSON makes parse throw while the read lock is
            // held, and the lock is then never released.
            download = (ITEM) ItemJson.parse(json, factory);
        }

        lock.readLock().unlock();
        return download;
    }

    @Override
    public List<ITEM> getAll() {

        lock.readLock().lock();
        try {

        // Assumes every slot below size holds an id whose JSON still exists. A missing entry
        // passes null to parse.
        int size = prefs.getInt(sizeKey, 0);

        List<ITEM> list = new ArrayList<ITEM>();

        for (int i = 0; i < size; i++) {
            String orderKey = orderKeyPrefix + i;
            String itemKey = prefs.getString(orderKey, null);
            String itemJsonStr = prefs.getString(itemKey, null);

            list.add((ITEM) ItemJson.parse(itemJsonStr, factory));
        }

        return Collections.unmodifiableList(list);
        } finally {
            lock.readLock().unlock();
        }
    }


    @Override
    public void remove(String downloadId) {

        lock.writeLock().lock();

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(downloadId);

        // Slots are scanned using the size from before this edit. The size is lowered by one only
        // when the id was stored.
        final int size = prefs.getInt(sizeKey, 0);

        removeFromOrder(downloadId, size, editor);
        if (prefs.contains(downloadId)) {
            decrementSize(editor);
        }
        editor.apply();

        lock.writeLock().unlock();
    }

    @Override
    public boolean contains(String assetId) {
        lock.readLock().lock();
        boolean contains = prefs.contains(assetId);
        lock.readLock().unlock();
        return contains;
    }

    /**
     * Reads come from committed prefs, not from the pending editor. After a shift, later loop
     * iterations still see the unshifted values.
     */
    private void removeFromOrder(String downloadId, int size, SharedPreferences.Editor editor) {

        for (int i = 0; i < size; i++) {
            String orderKey = orderKeyPrefix + i;
            String assetId = prefs.getString(orderKey, null);
            if (assetId != null && assetId.equals(downloadId)) {

                editor.remove(orderKey);
                shiftOrder(i, size, editor);
            }
        }

    }

    /**
     * Moves each slot i+1 down to i and clears i+1. For example, removing slot 1 of [a,b,c] gives
     * [a,c] and clears _ORDER_2.
     */
    private void shiftOrder(int fromIndex, int size, SharedPreferences.Editor editor) {

        for (int i = fromIndex; i < size; i++) {
            String from = orderKeyPrefix + (i + 1);
            String assetId = prefs.getString(from, null);
            if (assetId != null) {
                String to = orderKeyPrefix + i;
                editor.putString(to, assetId);
            }
            editor.remove(from);
        }
    }

    private void decrementSize(SharedPreferences.Editor editor) {
        // A default of 1 means a missing size key ends up as 0 rather than -1.
        int size = prefs.getInt(sizeKey, 1);
        editor.putInt(sizeKey, size - 1);
    }

}
