/*
 * Keeps HTTP response bodies on disk, one file per URL, named by the hex MD5 of the URL, with
 * expiry, ETag, last-modified and clearance priority held as records in a CacheDataSource. Public
 * get, add and refresh calls each hold a ResourceLocker handle for the URL's hash code while they
 * run. A lookup either returns a stream over the stored file, returns a body-less Cachable
 * carrying only validators so the caller can ask the server for a 304, or misses. Writes keep a
 * running byte total, and passing the high-water mark starts one background thread that purges
 * down to the low-water mark.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.dataaccess.ModelProviderContext;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.InputStreamByteProvider;
import uk.co.quarator.android.iplayerradio.exception.FileCacheIOException;
import uk.co.quarator.android.iplayerradio.exception.FileCacheRefreshException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.StorageHint;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSourceImpl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CachedResource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.ResourceLocker;

/**
 * Class to provide a disk-based cache
 */
public class FileCache implements IFileCache {

    final static String TAG = FileCache.class.getName();
    private static final String CACHE_SUB_DIR = "ModelProviderFileCache";
    private final ModelProviderContext context;

    /**
     * These defaults of 30 MiB and 32 MiB hold only until the constructor replaces both marks with
     * the context's values.
     */
    private long mLowWaterMark = 1024 * 1024 * 30; // clean up down to this much space
    private long mHighWaterMark = mLowWaterMark + (1024 * 1024 * 2); // start removing when we reach this much
    private long mCacheSize;
    /**
     * Non-null only while a purge is running; checkCacheSize uses it so that at most one clearance
     * thread exists at a time, and the thread resets it to null when done.
     */
    private CacheClearanceThread mCacheClearanceThread; // Simple cache-clearance thread
    private ResourceLocker mResourceLocker;

    private CacheDataSource cacheDataSource;

    public FileCache(ModelProviderContext context) {
        super();
        this.context = context;
        cacheDataSource = context.getCacheDataSource();
        cacheDataSource.open();
        // Starts the running total from the files already in the cache directory, so size checks
        // account for data left from earlier runs.
        mCacheSize = getCacheSize();
        mLowWaterMark = context.getDefaultFileCacheLowWaterMark();
        mHighWaterMark = context.getDefaultFileCacheHighWaterMark();

        mResourceLocker = new ResourceLocker();
    }

    private File getCacheDir() {
        return new File(context.getFileCacheBaseDir(), CACHE_SUB_DIR);
    }

    /**
     * Hashes the URL text with MD5 and writes each of the 16 digest bytes as two lowercase hex
     * digits, giving a 32-character file name; for example a byte 0xAB becomes "a" then "b". If
     * MD5 is unavailable the trace is printed and null is returned.
     */
    private String encodeUrlToFileName(String s) {
        String encoded = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] hash = digest.digest();

            final int numBytes = hash.length;
            final StringBuilder encodedStringBuilder = new StringBuilder(numBytes << 1);

            for (int i = 0; i < numBytes; i++) {
                encodedStringBuilder.append(Character.forDigit((hash[i] & 0xF0) >> 4, 16));
                encodedStringBuilder.append(Character.forDigit(hash[i] & 0x0F, 16));
            }

            encoded = encodedStringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encoded;
    }

    /**
     * Get a cached item.
     * 
     * @param request
     * @return Cachable object referenced by url, or {@code null} if not found
     */
    @Override
    public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
        // The lock handle is released in the finally block, so a ModelProviderException from the
        // lookup still frees it for other callers on the same URL.
        ResourceLocker.LockHandle handle = mResourceLocker.getLock(request.getUrl().hashCode());

        Cachable<ByteProvider> result;
        try {
            result = doGetCachable(request);
        } finally {
            mResourceLocker.releaseLock(handle);
        }

        return result;
    }

    /**
     * Returns null for UI-thread requests, for missing records and for expired entries that cannot
     * be revalidated; returns a body-less Cachable for expired but refreshable entries, and a
     * streamed body for unexpired ones.
     */
    private Cachable<ByteProvider> doGetCachable(Request request) throws ModelProviderException {

        // UI thread requests never go to the file cache
        if (request.uiThread()) {
            return null;
        }

        Cachable<ByteProvider> ret = null;

        // attempt to get resource identifier
        URL url = request.getUrl();
        CachedResource desc = cacheDataSource.getCachedResource(url);

        if (desc != null) {

            // check that the cache file hasn't spontaneously deleted itself
            if (!getFileCacheExists(desc)) {
                // The record is dropped so later lookups for this URL miss straight away instead
                // of repeating the file check.
                cacheDataSource.deleteResource(desc);
                Log.w(TAG, "File cached file not found - assuming cached cleared by User or OS.");
                desc = null;
            }
        }

        if (desc != null) {
            if (desc.hasExpired()) {

                Date d = new Date(desc.getExpiryTime());
                Log.d(TAG, "Resource has expired: " + request.getUrl().getPath() + "->" + d.toString());

                // Check it's not past the re-fresh point - if it's not then it will be a refreshable resource
                if (desc.isRefreshable()) {
                    // This Cachable has no body, only the expiry, ETag and last-modified values,
                    // which the caller can send to get a 304 and then call refreshCachable.
                    ret = new Cachable<ByteProvider>(desc.getExpiryTime(), desc.getEtag(), desc.getLastModified());
                    Log.d(TAG, "304 Checking resource for refresh " + url.getPath());
                } else {
                    Log.d(TAG, "Resource expired!");
                }
            } else {
                Log.d(TAG, "Cached resource valid " + url.getPath());
                try {
                    // If the file vanishes between the existence check and opening it, the
                    // exception is swallowed and the lookup reports a miss by returning null.
                    ret = getCachedBytes(desc);
                } catch (FileNotFoundException e) {
                }
            }
        }

        return ret;
    }

    /**
     * The opened stream is not closed here; it is handed to the ByteProvider, and read errors from
     * it surface as FileCacheIOException rather than a bare IOException.
     */
    private Cachable<ByteProvider> getCachedBytes(CachedResource desc) throws FileNotFoundException {
        File cachedLoc = getCachedLocation(desc);

        final InputStream inputStream = new FileInputStream(cachedLoc);

        // return a ByteProvider
        ByteProvider byteProvider = new InputStreamByteProvider(inputStream) {
            @Override
            protected void onIOException(IOException e) throws ModelProviderException {
                throw new FileCacheIOException(e);
            }
        };
        return new Cachable<ByteProvider>(byteProvider, desc.getExpiryTime(), desc.getEtag(), desc.getLastModified());
    }

    private boolean getFileCacheExists(final CachedResource desc) {
        File f = getCachedLocation(desc);
        return f.exists();
    }

    /**
     * Add a cachable to the file cache
     * 
     * @param keyUrl
     * @param clearancePriority
     * @param value
     */
    @Override
    public Cachable<ByteProvider> addCachable(URL keyUrl, int clearancePriority, Cachable<ByteProvider> value)
            throws ModelProviderException {

        // Same locking pattern as getCachable, keyed on the hash code of the URL, so an add and a
        // lookup for one URL run one after the other.
        ResourceLocker.LockHandle handle = mResourceLocker.getLock(keyUrl.hashCode());

        Cachable<ByteProvider> result;
        try {
            result = doAddCachable(keyUrl, clearancePriority, value);
        } finally {
            mResourceLocker.releaseLock(handle);
        }

        return result;
    }

    private Cachable<ByteProvider> doAddCachable(URL keyUrl, int clearancePriority, Cachable<ByteProvider> value)
            throws ModelProviderException {

        // Reads the entire body from the value's ByteProvider into memory before writing, so the
        // whole resource is held as one byte array.
        cacheResourceBytes(keyUrl, value.mObject.getBytes(), clearancePriority, value.mTimeout, value.mETag,
                value.mLastModified);

        return value;
    }

    @Override
    public Cachable<ByteProvider> refreshCachable(final URL resourceLocation, final int clearancePriority,
            final Cachable<ByteProvider> value) throws ModelProviderException {

        ResourceLocker.LockHandle handle = mResourceLocker.getLock(resourceLocation.hashCode());

        Cachable<ByteProvider> result;

        try {
            result = doRefreshCachable(resourceLocation, clearancePriority, value);
        } finally {
            mResourceLocker.releaseLock(handle);
        }

        return result;
    }

    /**
     * Applies new validators after a 304: the record's expiry, ETag and last-modified are
     * replaced, and the record is deleted then stored again with the given clearance priority.
     * Returns null when no record exists for the URL, and throws FileCacheRefreshException when
     * the record exists but its file is gone.
     */
    private Cachable<ByteProvider> doRefreshCachable(final URL resourceLocation, final int clearancePriority,
            final Cachable<ByteProvider> value) throws ModelProviderException {
        Cachable<ByteProvider> ret = null;
        // Get the file
        CachedResource desc = cacheDataSource.getCachedResource(resourceLocation);
        if (desc != null) {
            // Update values
            desc.setExpiryTime(value.mTimeout);
            desc.setEtag(value.mETag);
            desc.setLastModified(value.mLastModified);
            // Update the database
            cacheDataSource.deleteResource(desc);
            cacheDataSource.putCachedResource(desc, clearancePriority);
            // Read the file from the cache
            try {
                ret = getCachedBytes(desc);
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File was cleared while attempting to refresh", e);
                throw new FileCacheRefreshException("File was cleared while attempting to refresh", e);
            }
        }
        return ret;
    }

    /**
     * Actually write the resource to disk
     */
    private void cacheResourceBytes(URL resourceLocation, byte[] resourceBytes, int clearancePriority, long expires,
            String etag, String lastModified) {
        String cacheFileName = encodeUrlToFileName(resourceLocation.toExternalForm());
        File cacheFile = new File(getCacheDir(), cacheFileName);
        if (cacheFile.exists()) {
            // Removes the old file's size before overwriting so the running total counts this URL
            // once; replacing a 10 KB file with 12 KB nets a gain of 2 KB.
            mCacheSize -= cacheFile.length();
        }
        try {
            File cacheDir = getCacheDir();
            if (!cacheDir.isDirectory()) {
                // Creates the cache directory on first write, or again if it has been removed from
                // under the cache.
                cacheDir.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            try {
                IOUtils.write(resourceBytes, outputStream);
            } finally {
                outputStream.close();
            }
            mCacheSize += resourceBytes.length;
            CachedResource cachedResourceDescriptor = new CachedResource(resourceLocation, expires, etag,
                    lastModified, cacheFileName);
            // The record is stored only after the bytes are written and closed, so an IOException
            // leaves no record pointing at a partly written file.
            cacheDataSource.putCachedResource(cachedResourceDescriptor, clearancePriority);
        } catch (IOException e) {
            Log.e(TAG, "unable to cache resource to file system: " + e);
        }

        // Runs even when the write failed, because the old file's size may already have been
        // subtracted from the total.
        checkCacheSize();
    }

    /**
     * If we have gone over the high-water mark start a clean up thread
     */
    private synchronized void checkCacheSize() {
        if ((mCacheSize > mHighWaterMark) && (mCacheClearanceThread == null)) {
            // cache reached the high-water mark - clean up
            mCacheClearanceThread = new CacheClearanceThread(mLowWaterMark);
            mCacheClearanceThread.start();
        }
    }

    /**
     * Purge the cache down to the low-water mark
     */
    public void purgeCache() {
        purgeCache(mLowWaterMark);
    }

    @Override
    public void close() {
        cacheDataSource.close();
    }

    /**
     * Calculate the size of the cache
     * 
     * @return total size in bytes of the files in the cache directory
     */
    private long getCacheSize() {
        long cacheSize = 0;

        File baseDir = getCacheDir();

        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File element : files) {
                cacheSize += element.length();
            }
        }

        return cacheSize;
    }

    /**
     * Walks records in the data source's clearance order with a running byte total. An entry is
     * marked if it is expired and not refreshable, or if adding its file pushes the total past the
     * target; a marked entry's size is taken back out, so later entries are judged against what
     * remains. With a 30 MiB target and files of 20, 8 and 5 MiB in order, the first two stay at
     * 28 MiB and the third is marked, bringing the total back to 28.
     */
    private void purgeCache(long targetCacheSize) {
        CacheDataSourceImpl.CachedResourceCursor cursor = cacheDataSource.getCachedResourcesInClearanceOrder();

        // We need to build/work with a list since deleting entries will potentially affect the cursor
        long currentSimStamp = System.currentTimeMillis();
        long cacheSize = 0;
        ArrayList<CachedResource> resourcesToDelete = new ArrayList<CachedResource>(16);

        Log.d(TAG, "CACHE DUMP:");

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        while (cursor.getCursor().moveToNext()) {
            boolean expired;
            boolean reAccessable;
            boolean delete;

            String debugMsg = null;
            CachedResource cachedResource = cursor.get();

            File file = getCachedLocation(cachedResource);
            long fileSize = file.length();

            cacheSize += fileSize;

            expired = (cachedResource.getExpiryTime() <= currentSimStamp);

            // Expired resources that can't be revalidated with an HTTP 304 are always deleted
            reAccessable = cachedResource.isRefreshable();
            delete = expired && !reAccessable;

            if (Log.isEnabled()) {
                String lastAccessedDate = sdf.format(cursor.getLastAccessed());
                int priority = cursor.getPriority();
                String expiredMsg = expired ? "EXPIRED" : "";
                debugMsg = "CACHE DUMP: " + cachedResource.getUrl().getPath() + ", last accessed " + lastAccessedDate
                        + ", priority " + priority + " " + expiredMsg;
            }

            if (!(delete || (cacheSize > targetCacheSize))) {
                // File isn't a candidate for deletion
                if (debugMsg != null) {
                    Log.d(TAG, debugMsg);
                }
                continue;
            }

            // Mark the file for deletion
            cacheSize -= fileSize;

            resourcesToDelete.add(cachedResource);
            if (debugMsg != null) {
                Log.i(TAG, debugMsg);
            }
        }

        // Deletion waits until the cursor is closed, because removing records while iterating
        // could disturb the cursor.
        cursor.close();

        // Delete files (and maybe DB entries)
        for (CachedResource entry : resourcesToDelete) {
            String resLocation = entry.getResourceLocation();

            CacheDataSource.ResourceLookupResult res = cacheDataSource.getIsSingleResourceReferee(resLocation,
                    entry.getId());
            // The file is deleted only for these two lookup results; for any other result only the
            // record is removed and the file stays on disk.
            if (res == CacheDataSource.ResourceLookupResult.NotOwned
                    || res == CacheDataSource.ResourceLookupResult.OwnedByIdOnly) {
                deleteFileResource(entry);
            }
            // Now delete the record
            cacheDataSource.deleteResource(entry);
        }

        // Recomputes the total from the directory rather than adjusting it, so files left behind
        // by failed deletes are still counted.
        mCacheSize = getCacheSize();
    }

    private File getCachedLocation(CachedResource cachedResource) {
        return new File(getCacheDir(), cachedResource.getResourceLocation());
    }

    // Returns the size of the deleted file, or 0 if the delete failed
    private long deleteFileResource(CachedResource cachedResource) {

        final File file = getCachedLocation(cachedResource);
        long fileSize = file.length();

        Log.d(TAG, "Deleting " + cachedResource.getUrl().getPath());
        boolean ret = file.delete();
        if (!ret) {
            Log.e(TAG, "Failed to delete cache resource: " + cachedResource.getResourceLocation() + ", "
                    + cachedResource.getUrl().getPath());
            if (file.exists()) {
                Log.e(TAG, "File still exists! [" + file.length() + "b]");
            } else {
                Log.e(TAG, "File doesn't exist");
            }
            fileSize = 0;
        }
        return fileSize;
    }

    /**
     * Thread for clearing the cache
     */
    private class CacheClearanceThread extends Thread {

        private final long mMaxSize;

        /**
         * Pass in the size (in bytes) of the cache that we are trying to clean up to
         * 
         * @param maxSize
         */
        CacheClearanceThread(long maxSize) {
            // The target size in bytes; the purge keeps marking entries while the running total is
            // above it.
            mMaxSize = maxSize;
        }

        @Override
        public void run() {
            FileCache.this.purgeCache(mMaxSize);
            // Resets the field so a later checkCacheSize can start a new purge once the total
            // again passes the high-water mark.
            mCacheClearanceThread = null;
        }
    }

    @Override
    public void setLowWaterMark(int lwm) {
        // Takes effect at the next purge; the int parameter limits the mark to Integer.MAX_VALUE
        // bytes.
        mLowWaterMark = lwm;
    }

    @Override
    public void setHighWaterMark(int hwm) {
        mHighWaterMark = hwm;
    }

    @Override
    public boolean validForHint(int storageHint) {
        // Rejects UI-thread hints, matching doGetCachable, which never serves UI-thread requests
        // from disk.
        return !StorageHint.uiThread(storageHint);
    }

    @Override
    public void responseInvalid(Request request) {
        URL url = request.getUrl();
        Log.w(TAG, "Removing resource for URL " + url.toExternalForm());
        CachedResource resource = cacheDataSource.getCachedResource(url);
        if (resource != null) {
            // Removes both the file and its record without taking the URL lock and without
            // lowering the running byte total.
            deleteFileResource(resource);
            cacheDataSource.deleteResource(resource);
        }
    }

    @Override
    public void clearForTest() {
        // A target of zero means every entry is marked once the running total is above zero, so
        // all records with non-empty files are removed.
        purgeCache(0);
    }
}
