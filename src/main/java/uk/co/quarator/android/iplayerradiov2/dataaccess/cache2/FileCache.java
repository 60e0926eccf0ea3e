package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.EmptyCachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageCauseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.SimpleDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.WrappedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseCodes;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.StreamByteSource;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * A file-backed cache. Uses a {@link CacheStore} to keep resource metadata and files to store the resource itself.
 */
public final class FileCache implements ClearableCache {
    final static String TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.f.g";

    /** Store associating a unique resource ID to the URL originating the request */
    private CacheStore store;

    private final File cacheDir;

    /** Maximum cache size target. */
    private long targetSize = 30*1024*1024;

    /** Exceeding this size triggers trimming */
    private long trimThreshold = targetSize + 2*1024*1024;

    /** The current size of the whole cache */
    private long cacheSize;

    /** Trimming */
    private TrimThread trimThread;
    private boolean trimDisabled;

    /** Locking to prevent multiple requests for the same URL happening at the same time. */
    private KeyedLocks keyLocks;

    public FileCache(CacheStore store, File cacheDir, long targetSize, long trimThreshold, boolean disableAutoTrim) {
        this.store = store;
        this.cacheDir = cacheDir;
        this.trimDisabled = disableAutoTrim;

        // Opening the store comes first, since every later lookup, insert and trim depends on it.
        store.open();

        // Read the current cache size.
        cacheSize = computeCacheSize();

        // These assignments replace the field defaults only after the size scan, which reads
        // neither of them.
        this.targetSize = targetSize;
        this.trimThreshold = trimThreshold;

        keyLocks = new KeyedLocks();
    }

    /**
     * Returns the cache directory {@code File}. The directory is not created here.
     *
     * @return The cache directory
     */
    private File getCacheDirectory() {
        // All cache files live in this subdirectory, so the size scan, lookups, writes and deletes
        // must all go through it to stay consistent.
        return new File(cacheDir, "ModelProviderFileCache");
    }

    /**
     * Hash the key of this entry into a unique, fixed-format value that is used as the file name.
     *
     * @param key String to hash
     * @return Unique file identifier for this entry
     */
    private String hashKey(String key) {
        // If MD5 is unavailable this stays empty, and every URL then maps to the directory path
        // itself.
        String hashVal = "";

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");

            digest.reset();
            // Uses the platform default charset, so the same URL must always be hashed on the same
            // charset to find its file again.
            digest.update(key.getBytes());
            byte[] bhash = digest.digest();

            StringBuilder hash = new StringBuilder(2 * bhash.length);
            for (byte b : bhash) {
                // Writes the high nibble then the low nibble, so each byte becomes two lowercase
                // hex digits; MD5's 16 bytes give a 32-character name.
                hash.append(Character.forDigit((b & 0xf0) >> 4, 16));
                hash.append(Character.forDigit(b & 0xf, 16));
            }

            hashVal = hash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashVal;
    }

    /**
     * @see uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher#getCachableFromCache(uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest)
     */
    @Override
    public Cachable<ByteSource> getCachableFromCache(FeedRequest request) throws RemoteFetcher.CacheMissException, SimpleDataException {
        Cachable<ByteSource> result;

        // No two requests for the same URL can happen at the same time.
        // This synchronization ensures that this happens.
        KeyedLocks.LockHandle lockHandle = keyLocks.acquire(request.getUrl().hashCode());
        try {
            result = lookup(request);
        }
        finally {
            keyLocks.release(lockHandle);
        }
        return result;
    }

    /**
     * Search for a cached entry matching the given {@code request}.
     *
     * @param request Request containing details of what to look for
     * @return the cached entry on success
     * @throws RemoteFetcher.CacheMissException if the entry was not found in the cache
     * @throws SimpleDataException if {@link uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest#isCacheOnly}
     *         returns {@code true}
     */
    private Cachable<ByteSource> lookup(FeedRequest request) throws RemoteFetcher.CacheMissException, SimpleDataException {
        // Cache-only requests are rejected here.
        if (request.isCacheOnly()) {
            throw new SimpleDataException();
        }

        URL url = request.getUrl();
        CacheEntry entry = store.getEntry(url);
        // A store entry whose file is gone is dropped here, so a later put recreates both rather
        // than repeatedly missing on open.
        if (entry != null && !fileExists(entry)) {
            // Cache entry is stale
            store.removeEntry(entry);
            Logger.warn(TAG, "File cached file not found - assuming cached cleared by User or OS.");
            entry = null;
        }
        if (entry == null) {
            throw new RemoteFetcher.CacheMissException();
        }
        return readEntry(entry);
    }

    private Cachable<ByteSource> readEntry(CacheEntry entry) throws RemoteFetcher.CacheMissException {
        Cachable<ByteSource> result;

        // With trimming disabled, expiry is ignored and the stored file is served regardless of
        // age.
        if (entry.isExpired() && !trimDisabled) {
            // Look for conditional GET metadata
            if (entry.hasValidator()) {
                // The file is stale but there is metadata that can be used
                // to revalidate.  The file content is never returned here.
                result = resultFromMetadata(entry);
            } else {
                // Unless we disabled trimming, this entry is expired so act as if there
                // was no entry.
                throw new RemoteFetcher.CacheMissException();
            }
        } else {
            // File is either up-to-date or stale but we're not checking expiry.
            try {
                result = openFile(entry);
            } catch (FileNotFoundException e) {
                throw new RemoteFetcher.CacheMissException();
            }
        }
        return result;
    }

    private Cachable<ByteSource> resultFromMetadata(CacheEntry entry) {
        return new EmptyCachableBuilder<ByteSource>(entry.getExpiryTime())
                .setEtag(entry.getEtag())
                .setLastModified(entry.getLastModified())
                .build();
    }

    private Cachable<ByteSource> openFile(CacheEntry entry) throws FileNotFoundException {

        File file = getFile(entry);

        // The stream is handed to the ByteSource and not closed here; whoever reads the result
        // owns closing it.
        FileInputStream fis = new FileInputStream(file);
        ByteSource byteSource = new StreamByteSource(fis) {
            @Override
            protected void onReadError(IOException e) throws WrappedDataException {
                throw new WrappedDataException(e);
            }
        };

        return new CachableBuilder<ByteSource>(byteSource, entry.getExpiryTime())
                .setEtag(entry.getEtag())
                .setLastModified(entry.getLastModified())
                .setRevalidate(entry.isRetainAfterExpiry())
                .build();
    }

    private boolean fileExists(CacheEntry entry) {
        File file = getFile(entry);
        return file.exists();
    }

    /**
     *
     * @return true if the flags do not rule out the file cache.
     */
    @Override
    public boolean validForHint(int flags) {
        return !ResponseCodes.isUiThread(flags);
    }

    @Override
    public Cachable<ByteSource> addCachable(URL url, int cacheClearancePriority, Cachable<ByteSource> result) throws WrappedDataException, NetworkDataException {
        // A result without a value cannot be written, so it is rejected before taking the per-URL
        // lock.
        if (result.value == null) {
            throw new IllegalStateException("Cachable object is null");
        }

        Cachable<ByteSource> cachable;

        // No two request for the same URL can happen at the same time.
        // This synchronization ensures that this happens.
        KeyedLocks.LockHandle lockHandle = keyLocks.acquire(url.hashCode());
        try {
            cachable = storeResult(url, cacheClearancePriority, result);
        }
        finally {
            keyLocks.release(lockHandle);
        }

        return cachable;
    }

    private Cachable<ByteSource> storeResult(URL url, int cacheClearancePriority, Cachable<ByteSource> result) throws WrappedDataException, NetworkDataException {
        // The whole body is read into memory before writing, so one resource's size is bounded by
        // available heap.
        byte[] buffer = result.value.read();
        writeEntry(url, buffer, cacheClearancePriority, result.expiry, result.etag, result.lastModified, result.revalidate);
        return result;
    }

    @Override
    public Cachable<ByteSource> revalidateCachable(URL url, int cacheClearancePriority, Cachable<ByteSource> result) throws MessageCauseDataException, DetailedDataException {
        Cachable<ByteSource> cachable;

        // No two request for the same URL can happen at the same time.
        // This synchronization ensures that this happens.
        KeyedLocks.LockHandle lockHandle = keyLocks.acquire(url.hashCode());
        try {
            cachable = refreshEntry(url, cacheClearancePriority, result);
        }
        finally {
            keyLocks.release(lockHandle);
        }

        return cachable;
    }

    private Cachable<ByteSource> refreshEntry(URL url, int cacheClearancePriority, Cachable<ByteSource> result) throws MessageCauseDataException, DetailedDataException {
        Cachable<ByteSource> cachable;
        CacheEntry entry = store.getEntry(url);
        if (entry == null) {
            // Refresh only updates metadata for an existing entry; with no entry there is no file
            // to serve, so this fails instead of caching.
            throw new DetailedDataException();
        }
        // Explicitly update the entry metadata with the given values.
        entry.setExpiryTime(result.expiry);
        entry.setEtag(result.etag);
        entry.setLastModified(result.lastModified);

        // Replace the stored entry with the updated one.
        store.removeEntry(entry);
        store.insertEntry(entry, cacheClearancePriority);

        try {
            cachable = openFile(entry);
        } catch (FileNotFoundException e) {
            Logger.warn(TAG, "File was cleared while attempting to refresh", e);
            throw new MessageCauseDataException("File was cleared while attempting to refresh", e);
        }
        return cachable;
    }

    /**
     * Remove everything from the cache
     */
    @Override
    public void clear() {
        // A target of zero makes every entry exceed the limit in selectEvictions, so all are
        // evicted, and it runs on the caller's thread.
        trimCache(0);
    }

    private void writeEntry(URL url, byte[] buffer, int cacheClearancePriority, long expiry, String etag, String lastModified, boolean retainAfterExpiry) {
        String resLocation = hashKey(url.toExternalForm());
        File file = new File(getCacheDirectory(), resLocation);

        // Overwriting the same hashed file must subtract its old length first, or cacheSize would
        // count it twice.
        if (file.exists()) {
            // Update the cache size to remove the file that is being overwritten.
            cacheSize -= file.length();
        }

        try {
            File d = getCacheDirectory();
            if (!d.isDirectory()) {
                d.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(file);

            try {
                IOUtils.write(buffer, out);
            } finally {
                out.close();
            }

            // Update the cache size with the size of the file that we just added.
            cacheSize += buffer.length;

            CacheEntry entry = new CacheEntry(url, expiry, etag, lastModified, resLocation, retainAfterExpiry);

            store.insertEntry(entry, cacheClearancePriority);
        } catch (IOException e) {
            Logger.error(TAG, "unable to cache resource to file system: " + e);
        }

        // Check if we are over the upper limit. If we are, then trim!
        if (!trimDisabled) {
            // Write failures are logged and swallowed, yet trimming is still checked, so put
            // returns the caller's result even if nothing was cached.
            trimIfNeeded();
        }
    }

    /**
     * Check if the trim threshold has been exceeded and trims the cache if appropriate
     */
    private synchronized void trimIfNeeded() {
        // trimThread being non-null means a trim is running, so at most one trim thread is started
        // at a time; it is cleared when the thread finishes.
        if (cacheSize > trimThreshold && trimThread == null) {
            trimThread = new TrimThread(targetSize);
            trimThread.start();
        }
    }

    /**
     * Compute the total size of the cache directory
     */
    private long computeCacheSize() {
        long size = 0;

        File cacheDir = getCacheDirectory();
        // Only files directly inside the directory are counted; listFiles returns null when the
        // directory does not exist yet.
        File[] cacheEntries = cacheDir.listFiles();

        // There may not have been any cache entries stored in which case this is null.
        if (null != cacheEntries) {
            for (File f : cacheEntries) {
                size += f.length();
            }
        }

        return size;
    }

    private List<CacheEntry> selectEvictions(long targetSize, CacheStore.EntryCursor cur) {
        long now = System.currentTimeMillis();
        ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>(16);
        long size = 0;

        while(cur.moveToNext()) {
            CacheEntry entry = cur.readEntry();

            // What is the current size?
            long flen = getFile(entry).length();
            size += flen;

            boolean deleteForExpiry = false;
            // Expired entries go regardless of size, unless they carry a validator or are retained
            // after expiry, since those can still be revalidated.
            if (entry.getExpiryTime() <= now) {
                boolean safeToDelete = !entry.hasValidator() &&
                                        !entry.isRetainAfterExpiry();
                if (safeToDelete) {
                    deleteForExpiry = true;
                }
            }

            // Sizes accumulate in cursor order, so once the running total passes the target, each
            // further entry is evicted. Example: target 30 MB with files of 20, 15 and 5 MB keeps
            // 20, drops 15 and keeps 5, ending at 25 MB.
            if (deleteForExpiry || size > targetSize) {
                // An evicted file no longer counts, so later, smaller entries may still fit under
                // the target.
                size -= flen;
                entries.add(entry);
            }
        }

        return entries;
    }

    private File getFile(CacheEntry entry) {
        return new File(getCacheDirectory(), entry.getResourceLocation());
    }

    
    private long deleteEntry(CacheEntry entry) {
        long flen = 0;

        File file = getFile(entry);
        flen = file.length();
        Logger.debug(TAG,"Deleting " + entry.getUrl().getPath());
        if (!file.delete()) {
            Logger.error(TAG, "Failed to remove cache resource: " + entry.getResourceLocation() + ", " + entry.getUrl().getPath());
            if (file.exists()) {
                Logger.error(TAG, "File still exists! [" + file.length() + "b]");
            }
            else {
                Logger.error(TAG, "File doesn't exist");
            }
            // A failed delete reports zero bytes freed so callers do not shrink their size count
            // for a file that may remain.
            flen = 0;
        }

        return flen;
    }

    /**
     * Delete the cache entry matching the given {@code request}.
     *
     * @param request Request describing the resource to delete
     */
    @Override
    public void invalidateRequest(FeedRequest request) {
        URL url = request.getUrl();
        Logger.warn(TAG, "Removing resource for URL " + url.toExternalForm());

        CacheEntry entry = store.getEntry(url);

        if (entry != null) {
            // Unlike trimming, this deletes the file without an ownership check and does not
            // adjust cacheSize, which is corrected at the next recompute.
            deleteEntry(entry);
            store.removeEntry(entry);
        }
    }

    /**
     * Defines a vistor to collect the files we need to remove from the cache to reach the target size.
     */
    private class EntryCollector implements CacheStore.EntryVisitor {
        private List<CacheEntry> entries;
        private final long limit;

        public List<CacheEntry> getEntries() {
            return entries;
        }

        public EntryCollector(long limit) {
            this.limit = limit;
        }

        @Override
        public void visit(CacheStore.EntryCursor cursor) {
            // The cursor is only valid inside the visit, so the eviction list is built here and
            // read out after forEachEntry returns.
            entries = selectEvictions(limit, cursor);
        }
    }

    /**
     * Encapsulates the trimming process on its own thread.
     */
    private class TrimThread extends Thread {
        private final long limit;

        TrimThread(long limit) {
            this.limit = limit;
        }

        @Override
        public void run() {
            trimCache(limit);
            // Clearing the field lets trimIfNeeded start a new trim on a later write.
            trimThread = null;
        }
    }

    /**
     * Trim the contents of the cache to the specified target size.  This uses the cache store
     * to remove entries from the cache based on the policy in
     * {@link #selectEvictions(long, CacheStore.EntryCursor)}.
     *
     * @param limit Upper limit in bytes for the cache size.
     */
    private void trimCache(long limit) {
        EntryCollector collector = new EntryCollector(limit);
        store.forEachEntry(collector);
        List<CacheEntry> evictions = collector.getEntries();
        if (evictions != null) {
            for (CacheEntry entry : evictions) {
                // Remove the file only if it is not owned at all or owned by the id only.
                String resourceLocation = entry.getResourceLocation();
                // Files shared by another entry are kept on disk; the store row is removed either
                // way.
                CacheStore.OwnershipState state = store.checkOwnership(resourceLocation, entry.getId());
                if (state == CacheStore.OwnershipState.NotOwned ||
                    state == CacheStore.OwnershipState.OwnedByIdOnly) {
                    deleteEntry(entry);
                }
                store.removeEntry(entry);
            }
        }

        // Update the cache size
        cacheSize = computeCacheSize();
    }

}
