/*
 * Keeps downloaded resource bytes as files in a subdirectory of the context's file cache base
 * directory, one file per URL named by the hex MD5 of the URL, while expiry time, etag, last
 * modified and clearance priority live in the CacheDataSource. Each public get, add and refresh
 * call takes a lock for the URL's hash code from ResourceLocker and then delegates to a matching
 * do* method. mCacheSize is a running byte total, seeded from the directory and adjusted on each
 * write; when it passes the high water mark a background CacheClearanceThread purges entries in
 * clearance order down to the low water mark. The data source is opened by the constructor and
 * closed by close(), so close() must come last.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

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

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManagerContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.Cache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FileCacheIOException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FileCacheRefreshException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidStorageHintException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.InputStreamByteProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StorageHint;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class FileCache implements IFileCache {
	static final String TAG = FileCache.class.getName();
	
	private static final String CACHE_SUB_DIR = "ModelProviderFileCache"; 
	
	private final FeedManagerContext context;
	
	private CacheDataSource cacheDataSource; 
	
	/**
	 * These defaults hold only until the constructor replaces them with the context's values.
	 */
	private long mLowWaterMark = 30 * 1024 * 1024; // default is 30MB
	private long mHighWaterMark = mLowWaterMark + (2 * 1024 * 1024); //default is 2MB higher
	private CacheClearanceThread mCacheClearanceThread;
	/**
	 * Seeded by summing the files on disk, adjusted by each write and recomputed from disk after
	 * every purge.
	 */
	private long mCacheSize; // in bytes 

	private ResourceLocker mResourceLocker;
	
	public FileCache(FeedManagerContext context) {
		this.context = context;
		
		cacheDataSource = context.getCacheDataSource();
		cacheDataSource.open();
		
		mCacheSize  = getCacheSize();
		mLowWaterMark = context.getDefaultFileCacheLowWaterMark();
		mHighWaterMark = context.getDefaultFileCacheHighWaterMark();
		
		mResourceLocker = new ResourceLocker();
	}

	private File getCacheDir() {
		return new File(context.getFileCacheBaseDir(), CACHE_SUB_DIR);
	}

	/**
	 * Encode url using md5
	 * @param url
	 * @return
	 */
	private String encodeUrlToFileName(String url) {
		String retVal = null;
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(url.getBytes());
			final byte[] resultByte = messageDigest.digest();
			final int len = resultByte.length;
			final StringBuilder result = new StringBuilder(len << 1);

			// Each digest byte becomes two lowercase hex digits, high nibble first, so byte 0x3A
			// gives "3a" and the 16-byte MD5 gives a 32-character name; null is returned if MD5 is
			// unavailable.
			for (byte b : resultByte) {
				result.append(Character.forDigit((b & 0xf0) >> 4, 16));
				result.append(Character.forDigit((b & 0x0f), 16));
			}
			retVal = result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	@Override
	@NotNull
	public Cachable<ByteProvider> getCachable(Request request) throws NotInCacheException, InvalidStorageHintException {
		// The lock is released in finally, so a thrown NotInCacheException or
		// InvalidStorageHintException never leaves the URL locked.
		ResourceLocker.LockHandle handle = mResourceLocker.getLock(request.getUrl().hashCode());
		try {
			return doGetCachable(request);
		} finally {
			mResourceLocker.releaseLock(handle);
		}
	}
	
	@NotNull
	private Cachable<ByteProvider> doGetCachable(Request request) throws NotInCacheException, InvalidStorageHintException {
		// Reading touches the database and the file system, so UI-thread requests are refused;
		// validForHint applies the same rule to storage hints.
		if (request.uiThread()) {
			throw new InvalidStorageHintException();
		}

		final URL url = request.getUrl();

		CachedResource cachedResourceDescriptor = cacheDataSource.getCachedResource(url);
		
		// A metadata row whose file is gone is dropped and treated as a miss.
		if (cachedResourceDescriptor != null && !getFileCacheExists(cachedResourceDescriptor)) {
			cacheDataSource.deleteResource(cachedResourceDescriptor);
			cachedResourceDescriptor = null;
			
			Log.w(TAG, "File cached file not found - assuming cached cleared by User or OS.");
			};
		
		if (cachedResourceDescriptor == null) {
			throw new NotInCacheException();
		}
		
		return handleCachedResourceDesc(cachedResourceDescriptor);
	}

	@NotNull
	private Cachable<ByteProvider> handleCachedResourceDesc(CachedResource cachedResourceDescriptor) throws NotInCacheException {
		Cachable<ByteProvider> cachable;
		// An expired, refreshable entry comes back as a Cachable with no bytes, carrying only
		// expiry, etag and last modified so the caller can revalidate; an expired, non-refreshable
		// entry is a miss.
		if (cachedResourceDescriptor.hasExpired()) {
			if (!cachedResourceDescriptor.isRefreshable()) {
				throw new NotInCacheException();
			}
			cachable = createRefreshable(cachedResourceDescriptor);
		} else {
			try {
				// The file can vanish between the existence check and the open, so
				// FileNotFoundException is turned into a miss.
				cachable = getCachedBytes(cachedResourceDescriptor);
			} catch (FileNotFoundException e) {
				throw new NotInCacheException();
			}
		}
		return cachable;
	}

	@NotNull
	private Cachable<ByteProvider> createRefreshable(CachedResource cachedResourceDescriptor) {
		Cachable<ByteProvider> cachable;
		cachable = new Cachable<ByteProvider>(cachedResourceDescriptor.getExpiryTime(), cachedResourceDescriptor.getEtag(),
				cachedResourceDescriptor.getLastModified());
		return cachable;
	}

	@NotNull
	private Cachable<ByteProvider> getCachedBytes(CachedResource descriptor) throws FileNotFoundException{
		final File file = getCachedLocation(descriptor);
				
		// The stream is not closed here; it belongs to the returned ByteProvider.
		final InputStream fileInputStream = new FileInputStream(file);
				
		final ByteProvider byteProvider = new InputStreamByteProvider(fileInputStream) {
			// Read errors surface to the caller as FileCacheIOException.
			@Override
			protected void onIOException(IOException e) throws ModelProviderException {
				throw new FileCacheIOException(e);
			}
		};
		final Cachable<ByteProvider> cachable = new Cachable<ByteProvider>(byteProvider,
			descriptor.getExpiryTime(),
			descriptor.getEtag(),
			descriptor.getLastModified()
		);		
		return cachable;
	}
	
	private boolean getFileCacheExists(CachedResource desc) {
		final File file = getCachedLocation(desc);
		final boolean retVal = file.exists();
		return retVal;
	}

	@Override
	@NotNull
	public Cachable<ByteProvider> addCachable(URL url, int cacheClearancePriority, Cachable<ByteProvider> cachable) throws ModelProviderException {
		// Checked before locking, since the bytes of mObject are what gets written.
		if (cachable.mObject == null) {
			throw new IllegalStateException("Cachable object is null");
		}
		ResourceLocker.LockHandle handle = mResourceLocker.getLock(url.hashCode());
		try {
			return doAddCachable(url, cacheClearancePriority, cachable);
		} finally {
			mResourceLocker.releaseLock(handle);
		}
	}
	
	@NotNull
	private Cachable<ByteProvider> doAddCachable(URL url, int cacheClearancePriority, Cachable<ByteProvider> cachable) throws ModelProviderException{
		// The bytes are written to disk and the same Cachable is returned unchanged.
		cacheResourceBytes(url, 
			cachable.mObject.getBytes(), 
			cacheClearancePriority, 
			cachable.mTimeout, 
			cachable.mETag, 
			cachable.mLastModified
		);
		return cachable;
	}
	
	@Override
	@NotNull
	public Cachable<ByteProvider> refreshCachable(URL url, int cacheClearancePriority, Cachable<ByteProvider> cachable) throws ModelProviderException {
		ResourceLocker.LockHandle handle = mResourceLocker.getLock(url.hashCode());
		try {
			return doRefreshCachable(url, cacheClearancePriority, cachable);
		} finally {
			mResourceLocker.releaseLock(handle);
		}
	}
	
	@NotNull
	private Cachable<ByteProvider> doRefreshCachable(URL url, int cacheClearancePriority, Cachable<ByteProvider> cachable) throws ModelProviderException {
		// Only metadata changes on refresh: the row is deleted and reinserted with the new expiry,
		// etag, last modified and priority, and a fresh reader is opened on the existing file; an
		// unknown URL gives NotFoundException.
		final CachedResource cachedResourceDescriptor = cacheDataSource.getCachedResource(url);
		if (cachedResourceDescriptor != null) {
			cachedResourceDescriptor.setExpiryTime(cachable.mTimeout);
			cachedResourceDescriptor.setEtag(cachable.mETag);
			cachedResourceDescriptor.setLastModified(cachable.mLastModified);
			
			cacheDataSource.deleteResource(cachedResourceDescriptor);
			cacheDataSource.putCachedResource(cachedResourceDescriptor, cacheClearancePriority);
			try {
				return getCachedBytes(cachedResourceDescriptor);
			} catch (FileNotFoundException e) {
				Log.w(TAG, "File was cleared while attempting to refresh", e);
				throw new FileCacheRefreshException("File was cleared while attempting to refresh", e);
			}
		}
		else {
			throw new NotFoundException();
		}
	}
	
	/**
	 * Writes a byte array to a file on the file system.
	 * TODO: make these writes atomic (use temp files - when the file is closed it can be renamed - though listFiles() will list these temp files so watch out for this.
	 * @param url url of the resource
	 * @param resourceBytes the binary data
	 * @param cacheClearancePriority clearance priority
	 * @param expires expiry time of the resource
	 * @param etag passed in with response headers
	 * @param lastModified passed in with response headers
	 */
	private void cacheResourceBytes(URL url, byte[] resourceBytes, int cacheClearancePriority, long expires, String etag, String lastModified) { 
		
		final String fileName = encodeUrlToFileName(url.toExternalForm());
		
		final File location = new File(getCacheDir(), fileName);
		
		// The old length is subtracted before overwriting so the total is not counted twice;
		// replacing a 10 KB file with 12 KB changes it by +2 KB.
		if (location.exists()) {
			mCacheSize = mCacheSize - location.length();
		}
		
		try {
			final File cacheDir = getCacheDir();
			
			// The directory is created on the first write.
			if (!cacheDir.isDirectory()) {
				cacheDir.mkdirs();
			}
			
			final FileOutputStream outputStream = new FileOutputStream(location);
			try {
				IOUtils.write(resourceBytes, outputStream);
			} finally {
				IOUtils.closeQuietly(outputStream);
			}
			mCacheSize = mCacheSize + resourceBytes.length;
			
			CachedResource cachedResourceDescriptor = new CachedResource(url, expires, etag, lastModified, fileName);
			
			cacheDataSource.putCachedResource(cachedResourceDescriptor, cacheClearancePriority);
			
		} catch (IOException e) {
			// Write failures are only logged, so the caller still gets its Cachable, but no
			// metadata row is stored for it.
			Log.e(TAG, "unable to cache resource to file system: "+e);
		}

		// Runs even after a failed write, using whatever total was reached.
		checkCacheSize();
	}
	
	private synchronized void checkCacheSize() {
		// With a low mark of 30 MB and a high mark of 32 MB, a write that brings the total to 33
		// MB starts a purge back to 30 MB; a new thread starts only while the field is null.
		if (mCacheSize > mHighWaterMark) {
			if (mCacheClearanceThread == null) {
				mCacheClearanceThread = new CacheClearanceThread(mLowWaterMark);
				mCacheClearanceThread.start();
			}
		}
	}

	/**
	 * Runs on the caller's thread, trimming to the current low water mark.
	 */
	public void purgeCache() {
		purgeCache(mLowWaterMark);
	}

	@Override
	public void close() {
		cacheDataSource.close();
	}

	private long getCacheSize() {
		final File cacheDir = getCacheDir();
		
		long size = 0L;
		
		// listFiles returns null when the directory does not exist yet, which leaves the size at
		// 0.
		final File[] files = cacheDir.listFiles();
		
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}
	
	/**
	 * Entries are visited in clearance order and their sizes added to a running total; an entry is
	 * deleted if it is expired and not refreshable or if the total exceeds maxSize, and its size
	 * is then taken back off. With maxSize 100 and sizes 60, 50, 30, the 50 is deleted and the 30
	 * is kept at a total of 90.
	 */
	private void purgeCache(long maxSize) {
		final CacheDataSourceImpl.CachedResourceCursor cursor = cacheDataSource.getCachedResourcesInClearanceOrder();
		
		final long time = System.currentTimeMillis();
		
		long totalSize = 0L;
		
		// Deletions are collected and applied only after the cursor is closed.
		final ArrayList<CachedResource> toDelete = new ArrayList<CachedResource>(16);
		
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		while (cursor.getCursor().moveToNext()) {
			final CachedResource cachedResource = cursor.get();
			final long resourceSize = getCachedLocation(cachedResource).length();
			totalSize += resourceSize;
			
			boolean expired = false;
			{
				if (cachedResource.getExpiryTime() <= time) {
					expired = true;
				}
			}
			
			boolean delete = false;
			{
				if (expired && !cachedResource.isRefreshable()) {
					delete = true;
				}
			}
			
			if (Log.isEnabled()) {
				String lastAccessedDate = sdf.format(cursor.getLastAccessed());
				int priority = cursor.getPriority();
				String expiredText = expired ? "EXPIRED" : "";
				String msg =
						"CACHE DUMP: " +
						cachedResource.getUrl().getPath() + ", " +
						"last accessed " + lastAccessedDate + ", " +
						"priority " + priority +
						" " + expiredText;
			}
			if (delete || totalSize > maxSize) {
				totalSize -= resourceSize;
				toDelete.add(cachedResource);
			}
		}
		cursor.close();
		
		for (CachedResource entry : toDelete) {
			final String resLocation = entry.getResourceLocation();
			final CacheDataSource.ResourceLookupResult res = cacheDataSource.getIsSingleResourceReferee(
				resLocation, 
				entry.getId() 
			);
			// The file is removed only when no other row references the same location; the row
			// itself is always removed.
			if (res == CacheDataSource.ResourceLookupResult.NotOwned || res == CacheDataSource.ResourceLookupResult.OwnedByIdOnly) {
				deleteFileResource(entry);
			}
			cacheDataSource.deleteResource(entry);
		}
		mCacheSize = getCacheSize();
	}

	private File getCachedLocation(CachedResource cachedResource) {
		return new File(getCacheDir(), cachedResource.getResourceLocation());
	}
	
	/**
	 * WARNING this method is not fail safe and could cause an orphaned file retained on the file system.
	 * @param entry
	 * @return the size of the file (for calculating the current cache size after delete)
	 */
	private long deleteFileResource(CachedResource entry) {
		final File file = getCachedLocation(entry);
		long fileSize = file.length();
		
		Log.d(TAG, "Deleting " + entry.getUrl().getPath());
		
		if (!file.delete()) {
			Log.e(TAG, "Failed to delete cache resource: "+entry.getResourceLocation()
				+ ", "+entry.getUrl().getPath()
			);
			if (file.exists()) {
				Log.e(TAG, "File still exists! [" + file.length() + "b]");
			} else {
				Log.e(TAG, "File doesn't exist");
			}
			// A failed delete reports 0 bytes freed.
			fileSize = 0L;
		}
		
		return fileSize;
	}

	@Override
	public void setLowWaterMark(int lwm) {
		mLowWaterMark = lwm;
	}

	@Override
	public void setHighWaterMark(int hwm) {
		mHighWaterMark = hwm;
	}

	@Override
	public boolean validForHint(int storageHint) {
		return !StorageHint.uiThread(storageHint);
	}

	@Override
	public void responseInvalid(Request request) {
		final URL url = request.getUrl();
		Log.w(TAG, "Removing resource for URL "+url.toExternalForm());
		final CachedResource entry = cacheDataSource.getCachedResource(url);
		if (entry != null) {
			deleteFileResource(entry);
			cacheDataSource.deleteResource(entry);
		}
	}
	
	private class CacheClearanceThread extends Thread {
		private final long mMaxSize;

		CacheClearanceThread(long maxSize) {
			mMaxSize = maxSize;
		}
		
		@Override
		public void run() {
			purgeCache(mMaxSize);
			// Clearing the field lets a later overflow start another purge.
			mCacheClearanceThread = null;
		}
	}

	@Override
	public void clearForTest() {
		// A limit of 0 removes every entry whose file is non-empty, plus expired non-refreshable
		// ones.
		purgeCache(0);
	}
}
