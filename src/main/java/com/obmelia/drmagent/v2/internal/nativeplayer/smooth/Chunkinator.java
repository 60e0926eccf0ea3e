/*
 * Runs as one of several download workers over a shared chunk list, each worker taking the next
 * unclaimed index from a shared counter until the list is used up. For each chunk without data, it
 * finds the bytes in a cache or downloads them over HTTP with retries and redirects, then either
 * ingests them natively or keeps the buffer, and attaches the resulting DataChunk to the chunk.
 * Duplicate downloads are avoided in one of two ways: with CacheHelper's marks when cacheEnabled
 * is set, or with the in-memory ChunkCache's pending keys otherwise. Failures are recorded in
 * failed, error and errorMessage rather than thrown. Every worker awaits the shared CyclicBarrier
 * on exit, so the caller can tell when all workers are done. configure must be called before each
 * run.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper$RequestType;
import com.obmelia.drmagent.v2.internal.AgentUtils;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.CachedChunk;
import com.obmelia.drmagent.v2.internal.download.DownloadStats;
import com.obmelia.drmagent.v2.internal.download.MeasuredInputStream;
import com.obmelia.drmagent.v2.internal.io.StreamUtils;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.qos.QOSInfo$DownloadedDataFragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Handle all download of chunks, decrypt them and set the appropriate data location.
 */
public class Chunkinator implements Callable {
    private static final String TAG = "SmoothChunkinator";

    private URL baseUrl;
    private CyclicBarrier barrier;
    private List<Chunk> chunks;
    /**
     * Shared by all workers; getAndIncrement hands each index to exactly one of them.
     */
    private AtomicInteger nextIndex;
    private int readerHandle;
    private HttpClient httpClient;
    /**
     * Set by the catch blocks in run, by requestChunk before it throws on a bad status, and by
     * storeData without any throw. fetchChunk clears it before each retry.
     */
    private boolean failed = false;
    /**
     * Shared total of content lengths downloaded over HTTP; chunks loaded from a cache add
     * nothing.
     */
    private AtomicLong totalBytes;
    private boolean cacheEnabled;
    private ChunkCache cache;
    private String errorMessage;
    private int maxRetries;
    private DRMError error;
    private List<DownloadStats> fragmentStats;
    /**
     * Static, so native ingest runs one call at a time across every worker instance.
     */
    private static Lock decryptLock = new ReentrantLock();

    @Override
    public Object call() {
        // Returns this worker itself, so the caller can read isFailed, getError and
        // getFragmentStats from the future.
        return run();
    }

    /**
     * Only stores settings. run dereferences the fields set by configure, so configure has to be
     * called first.
     */
    public Chunkinator(URL baseUrl, boolean cacheEnabled, int maxRetries) {
        this.baseUrl = baseUrl;
        this.cacheEnabled = cacheEnabled;
        this.maxRetries = maxRetries;
    }
    
    /**
     * Configure
     */
    public final void configure(final int readerHandle,
    		final CyclicBarrier barrier,
            final List<Chunk> chunks,
            final AtomicInteger nextIndex,
            final HttpClient httpClient,
            final AtomicLong totalBytes,
            final ChunkCache cache) {
    	
    	AgentUtils.checkNotNull("httpClient", httpClient);

        this.readerHandle = readerHandle;
        this.barrier = barrier;
        this.chunks = chunks;
        this.nextIndex = nextIndex;
        this.httpClient = httpClient;
        this.totalBytes = totalBytes;
        this.failed = false;
        errorMessage = null;
        error = null;
        // A new list on each configure. It gets one DownloadStats entry per successful HTTP
        // download and none for cache loads.
        fragmentStats = new ArrayList<DownloadStats>(chunks.size());
        this.cache = cache;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final DRMError getError() {
        return error;
    }

    public final List<DownloadStats> getFragmentStats() {
        return fragmentStats;
    }

    private Chunkinator run() {
        String threadName = String.valueOf(Thread.currentThread().getId());

        int index;

        Chunk chunk = null;

        try {
            // Indices are claimed on demand, so faster workers take more chunks. Once the counter
            // passes the list size, every worker leaves the loop.
            index = nextIndex.getAndIncrement();

            while (index < chunks.size()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                // get the chunk
                chunk = chunks.get(index);

                // skip chunks which already have data
                if (chunk.getData() == null) {
                    URL url = chunk.url;

                    if (AgentUtils.connectionHelper != null) {
                        url = AgentUtils.connectionHelper.rewriteURL(HTTPConnectionHelper$RequestType.MEDIA_SEGMENT, url);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        // Skips past ".ism/" to shorten the log line. For example,
                        // "/v/a.ism/QualityLevels(300)/Fragments(video=0)" logs
                        // "QualityLevels(300)/Fragments(video=0)". Without ".ism" the start is -1
                        // + 5 = 4.
                        int start = url.getPath().lastIndexOf(".ism") + 5;
                        AgentUtils.logDebug(TAG, threadName + ":D/L " + chunk.type + " " + index + " from "
                                + url.getPath().substring(start));

                        fetchChunk(chunk, url);
                    }

                    // storeData can set failed without throwing, so this check is what stops the
                    // worker from claiming further indices after a native ingest error.
                    if (this.failed) {// Check for error and break out of loops if so...
                        AgentUtils.logError(TAG, "Error occurred, will bail", new Object[0]);
                        break;
                    }
                }

                index = nextIndex.getAndIncrement();
            }
        } catch (InterruptedException ie) {
            AgentUtils.logInfo(TAG, "Exiting as result of interruption");

            this.failed = true;
            this.error = DRMError.UNEXPECTED_CONTENT_ERROR;
            this.errorMessage = "Interrupted";

            if (chunk != null) {
                // Remove the pending mark of the chunk being downloaded
                if (cache != null) {
                    // Built the same way as the key in fetchChunk, so it matches the pending mark
                    // that markPending added for this chunk.
                    String key = CacheHelper.createKey(baseUrl.toString(),
                            "GET: " + chunk.url.toString(),
                            null);
                    cache.getPendingKeys().remove(key);
                }
            }
        } catch (IOException e) {
            AgentUtils.logError(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);

            this.error = DRMError.IO_HTTP_ERROR;
            this.errorMessage = e.getMessage();
            this.failed = true;
        } catch (DRMAgentException e) {
            AgentUtils.logError(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);

            this.error = e.getDRMError();
            this.errorMessage = e.getMessage();
            this.failed = true;
        } catch (Exception e) {
            AgentUtils.logError(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);

            this.error = DRMError.UNEXPECTED_CONTENT_ERROR;
            this.errorMessage = e.getMessage();
            this.failed = true;
        } finally {
            // Runs on every exit path, successful or not, so the waiting coordinator is always
            // released. A broken barrier is skipped, and failures of await are ignored, so that
            // run still returns this.
            if (!this.barrier.isBroken()) {
                try {
                    this.barrier.await();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return this;
    }

    private Chunk findChunk(String key) {
        return cache.getChunk(key);
    }

    /**
     * Retrieve the given chunk and handle any retries as necessary.
     *
     * @param chunk Chunk to retrieve
     * @param url URL of request
     */
    private void fetchChunk(final Chunk chunk, final URL url) throws Exception {
        // True only when this call's own CacheHelper.mark succeeded. The finally block unmarks
        // only marks that this call owns.
        boolean isFragmentOffered = false;
        String cacheKey = null;

        // generate the key
        cacheKey = CacheHelper.createKey(baseUrl.toString(), "GET: " + chunk.url.toString(), null);

        // The tail from the last '/' onward, with the slash included; it is used only for logging.
        String shortVersionOfUrl = url.toString().substring(url.toString().lastIndexOf('/'));

        if (cacheEnabled) {
            boolean cached = CacheHelper.isCached(cacheKey);

            if (!cached && CacheHelper.isMarked(cacheKey)) {
                // Polls up to 101 times at 100 ms each, about 10.1 s, while another download holds
                // the mark. On timeout, i ends at -1, so the log reports 10000 - (-100) = 10100
                // ms.
                int i = 100;
                // time-out loop while another download of the chunk is in progress
                do {
                    Thread.sleep(100);
                    cached = CacheHelper.isCached(cacheKey);
                } while (!cached && i-- > 0);

                AgentUtils.logInfo(TAG, "Chunk is no" + (cached ? "w" : "t") + " cached after waiting for " + (1000 * 10 - (i * 100)) + " ms");
            }

            if (cached) {
                // If this returns false, control falls past the else branch and into the HTTP
                // download below.
                if (loadFromCache(chunk, cacheKey)) {
                    // it loaded!
                    return;
                } else {
                    AgentUtils.logError(TAG, "Error occurred while decrypting chunk!");

                    // fall through will have to re-download chunk...
                }
            } else {
                // NOTE: Mark it if not in cache yet so others may wait on us and we do not have conflicting downloads
                boolean marked = CacheHelper.mark(cacheKey);

                if (!marked) {
                    AgentUtils.logError(TAG, "Attempted to mark item for download but seems to already be in progress now ...");
                    // continue anyway...
                }

                isFragmentOffered = marked;
            }
        } else if (cache != null) {
            // In-memory path. The cached Chunk's DataChunk instance is shared rather than copied,
            // so a later release on either Chunk clears fields that both of them see.
            Chunk cachedChunk = findChunk(cacheKey);

            if (cachedChunk != null && cachedChunk.getData() != null) {
                // use it
                chunk.setData(cachedChunk.getData());
                return; // just use that chunk as it's already decrypted ...
            } else if (!cache.markPending(cacheKey)) {
                // another download of the chunk is in progress, wait for it
                int i = 200;

                AgentUtils.logDebug(TAG, "Waiting for chunk...");

                // Stops on any non-null entry, even one without data. That case is handled just
                // below by returning with this chunk still dataless and failed not set.
                while (cachedChunk == null && i > 0) {
                    i--;

                    Thread.sleep(100);

                    cachedChunk = findChunk(cacheKey);
                }

                if (cachedChunk != null) {
                    // For example, finding the chunk on the third poll leaves i at 197, which logs
                    // (200 - 197) × 100 = 300 ms.
                    AgentUtils.logDebug(TAG, "Chunk fetched after waiting for " + (200 - i) * 100 + " ms");
                    // use it

                    if (cachedChunk.getData() == null) {
                        AgentUtils.logError(TAG, "No data available in retrieved chunk");
                        return;
                    } else {
                        AgentUtils.logDebug(TAG, "Setting data");
                    }

                    chunk.setData(cachedChunk.getData());
                    return; // just use that chunk as it's already decrypted ...
                } else {
                    // After a timeout the download goes ahead without this worker holding the
                    // pending mark.
                    AgentUtils.logError(TAG, "Timed out waiting on chunk: " + cacheKey, new Object[0]);

                    // fall through will download it ...
                }
            }
        }

        try {
            int retries = 0;

            // Sanity check ...
            if (AgentUtils.offlineMode) {
                AgentUtils.logError(TAG, "In offline mode, will not download required data", new Object[0]);

                // Thrown before any request is made; run catches it and records
                // IO_HTTP_OFFLINE_MODE_ERROR.
                throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
            }

            // perform until we have a successful response or max retries have been attempted
            while (retries < maxRetries) {
                try {
                    requestChunk(chunk, url, cacheKey, shortVersionOfUrl, false);
                    // We are finished
                    return;
                } catch (InterruptedException e) {
                    // DIE
                    throw e;
                } catch (Exception e) {
                    AgentUtils.logError(TAG, "Error occurred while making request: " + e.getMessage(), e);

                    retries++;

                    // should we continue ?
                    if (retries >= maxRetries) {
                        AgentUtils.logError(TAG, "Max retries reached (" + retries + "), will error out");

                        throw e;
                    }

                    AgentUtils.logDebug(TAG, "Will retry the request (%d/%d tries)", retries, maxRetries);

                    // reset the error state before retrying
                    errorMessage = null;
                    this.failed = false;
                    this.error = null;
                }
            }
        } finally {
            // Runs on every exit, including after the final failure, so workers polling findChunk
            // stop waiting early instead of running out their 20 s.
            if (cache != null) {
                cache.getPendingKeys().remove(cacheKey);
            }

            // NOTE: Only unmark if we marked it ...
            if (isFragmentOffered) {
                CacheHelper.unmark(cacheKey);
            }
        }
    }

    /**
     * Perform request of the given chunk to the specified URL. If a 504 error is returned,
     * this method will perform 1 retry
     */
    private void requestChunk(final Chunk chunk, final URL url, final String cacheKey, final String shortVersionOfUrl, boolean hasRetried) throws Exception {
        AgentUtils.logDebug(TAG, "Making request for: %s (index %d)", shortVersionOfUrl, chunk.index);

        final long startTime = System.currentTimeMillis();

        final HttpGet request = new HttpGet(url.toString());
        
        if (AgentUtils.connectionHelper != null) {
            // Let the connection helper set up the request
            AgentUtils.connectionHelper.setupRequest(request, url);
        }
        
        AgentUtils.handleRequest(request);

        // The connection is released in the outer finally whatever happens after this.
        HttpResponse response = this.httpClient.execute(request);

        long endTimeForData = System.currentTimeMillis();

        try {
            final long difference = endTimeForData - startTime;

            // Slow header arrival is only logged; the request still continues.
            if (difference > 1000) {
                AgentUtils.logError(TAG, "Took more than 1 second to retrieve basic headers, not ideal conditions to work under: "
                        + difference, new Object[0]);
            }

            // Give the connection helper the opportunity to process the response
            if (AgentUtils.connectionHelper != null) {
                AgentUtils.connectionHelper.processResponse(response, url);
            }

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Download has been interrupted, will bail");
            }

            final int status = response.getStatusLine().getStatusCode();
           
            AgentUtils.handleResponse(response);

            // How did the call go?
            switch (status) {
                case 200:
                case 206: {
                    final HttpEntity entity = response.getEntity();

                    final long contentLength = entity.getContentLength();

                    // Rejects a missing length (-1) and anything too large for an int, since the
                    // pooled buffer and the read are sized by an int.
                    if (contentLength < 0 || contentLength > Integer.MAX_VALUE) {
                        AgentUtils.logError(TAG, "Invalid content length received: " + contentLength);

                        throw new DRMAgentException("Invalid content length (" + contentLength + ")", DRMError.IO_HTTP_READ_ERROR);
                    }

                    final int total = (int) contentLength;

                    InputStream stream = entity.getContent();

                    // MeasuredInputStream is what produces the DownloadStats read further down.
                    stream = new MeasuredInputStream(new BufferedInputStream(stream), chunk.url);

                    final ByteBuffer result = ((ByteBuffer) BufferPool.getInstance().acquire(Integer.valueOf(total)));

                    try {
                        try {
                            // Reads at most total bytes. flip then sets position 0 and the limit
                            // to the bytes read, ready for caching and storeData.
                            final long length = StreamUtils.readFully(stream, total, result);
                            result.flip();

                            if (length != total) {
                                AgentUtils.logError(TAG, "Read data length does not match total length expected (" + length + " != " + total + ")");

                                // A short read becomes a DRMAgentException, which fetchChunk's
                                // loop counts as a failed attempt and retries.
                                throw new DRMAgentException("Not enough data read (expected " + total + " but got " + length + ")", DRMError.IO_HTTP_READ_ERROR);
                            }
                        } finally {
                            AgentUtils.releaseConnection(request, response, stream);
                        }

                        final long time = System.currentTimeMillis();

                        // Add to total read bytes
                        totalBytes.addAndGet(total);

                        // stats is read only after releaseConnection has been given the stream,
                        // and a null value is reported as INVALID_STATE.
                        if (((MeasuredInputStream) stream).stats == null) {
                            throw new DRMAgentException("No statistics available, have you closed the stream?", DRMError.INVALID_STATE);
                        }

                        final DownloadStats stats = ((MeasuredInputStream) stream).stats;
                        fragmentStats.add(stats);

                        // QOS Information
                        if (AgentUtils.configuration.isQOSEnabled()) {
                            // QOS Tracking
                            QOSInfo$DownloadedDataFragment fragment = new QOSInfo$DownloadedDataFragment();
                            fragment.setDownloadedDataFragment(response.getEntity().getContentType().getValue(), stats.bytesRead,
                                    time - startTime, 200, chunk.index);
                            fragment.setURL(url);
                            fragment.mEndTime = time;
                            fragment.mStartTime = startTime;
                            fragment.mDurationUntilData = difference;
                            // NOTE: IO is in nanoseconds!
                            fragment.mDurationInIO = stats.ioTimeNanos / (1000 * 1000);

                            // When QOS is enabled, chunk.fragment must already be set by whoever
                            // built the chunk.
                            chunk.fragment.addDownloadedDataFragment(fragment);
                        }

                        if (cacheEnabled) {
                            // Write to the cache ...
                            CacheHelper.store(CacheHelper.createEntry(cacheKey,
                                    "GET",
                                    200,
                                    null,
                                    total,
                                    result));

                            // Resets position to 0 after store, keeping the limit, so storeData
                            // ingests the whole buffer.
                            result.position(0); // rewind the buffer
                        }
                        
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Have been interrupted, will bail");
                        }
                        
                        // May fail quietly by setting failed. The chunk is then still put into the
                        // cache without data, which is the no-data case that waiting workers
                        // handle.
                        storeData(chunk, result, total);

                        if (cache != null) {
                            cache.putChunk(cacheKey, chunk);
                            // Put first, then the pending key is removed, so a worker polling
                            // findChunk finds the chunk in place.
                            cache.getPendingKeys().remove(cacheKey);
                        }
                    } catch (Throwable t) {
                        BufferPool.getInstance().release(result);
                        throw t;
                    }

                    // When dataOwned, storeData passes the bytes to native ingest and keeps no
                    // reference to result, so the buffer is returned here. Otherwise result
                    // becomes the chunk's data, and Chunk.release returns it later.
                    if (chunk.dataOwned) {
                        BufferPool.getInstance().release(result);
                    }
                }

                break;

                case 301:
                case 302:
                case 303:
                case 307:
                    Header[] locationHeaders = response.getHeaders("Location");

                    if (locationHeaders != null && locationHeaders.length > 0) {
                        // Uses the last Location header. The nested call passes hasRetried false,
                        // so the redirected URL gets its own single 504 retry.
                        String location = locationHeaders[locationHeaders.length -1].getValue();

                        // The redirect is requested directly with the new URL, under the original
                        // chunk URL's cache key; failures go back to the retry loop in fetchChunk.
                        requestChunk(chunk, new URL(location), cacheKey, shortVersionOfUrl, false);
                    } else {
                        throw new DRMAgentException("No location header found on 30x redirect");
                    }
                    break;

                case 504:
                    // A 504 is retried once, immediately and without delay. A second 504 throws
                    // IOException, which fetchChunk counts as one attempt.
                    if (hasRetried) {
                        AgentUtils.logError(TAG, "Received another 504 error upon retry, will bail");
                        
                        error = DRMError.IO_HTTP_ERROR;
                        failed = true;
                        
                        throw new IOException("Received another 504 error upon retry, will bail");
                    }

                    requestChunk(chunk, url, cacheKey, shortVersionOfUrl, true);
                    
                    break;
                
                default:
                    final String msg = "Received non-OK status " + status + " when calling " + url;
                    
                    AgentUtils.logError(TAG, msg);
                    
                    // error and failed are set before the throw; fetchChunk clears them if it
                    // retries.
                    error = DRMError.IO_HTTP_ERROR;
                    failed = true;
                    
                    throw new IOException(msg);
            }
        } finally {
        	// Releases this request's connection on every exit. On the 200/206 path it was already
        	// released once with the stream.
        	AgentUtils.releaseConnection(request, response, null);
        }
    }

    /**
     * Returns true whenever the entry exists, even if storeData then records a failure. Cache
     * loads add nothing to totalBytes or fragmentStats.
     */
    private boolean loadFromCache(final Chunk chunk, final String cacheKey) throws InterruptedException {
        CachedChunk cachedChunk = CacheHelper.getEntry(cacheKey);

        if (cachedChunk != null) {
            final ByteBuffer result;
            
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Have been interrupted, will bail");
            }

            result = (ByteBuffer) BufferPool.getInstance().acquire(Integer.valueOf(cachedChunk.getSize()));

            try {
            	StreamUtils.readFully(cachedChunk.getInputStream(), cachedChunk.getSize(), result);
            	result.flip();

            	storeData(chunk, result, cachedChunk.getSize());
            } finally {
            	// Same ownership rule as after a download: the buffer is returned only when native
            	// ingest took the bytes.
            	if (chunk.dataOwned) {
            		BufferPool.getInstance().release(result);
            	}                        
            }

            return true;
        }

        AgentUtils.logInfo(TAG, "Did not find chunk in cache: " + cacheKey);

        return false;
    }

    /**
     * Has two modes, chosen by chunk.dataOwned: keep the pooled buffer as the chunk's data, or
     * ingest it natively into a DataChunk. It reports errors through failed, error and
     * errorMessage rather than by throwing.
     */
    private void storeData(final Chunk chunk, final ByteBuffer result, final int total) {
        final DataChunk dataChunk = new DataChunk();

        final long decryptStartTime = System.currentTimeMillis();

        // When the chunk does not own native data, simply use the ByteBuffer
        if (!chunk.dataOwned) {
            // Ownership of the pooled buffer passes to the chunk here, and the caller must not
            // return it to the pool.
            dataChunk._data = result;
            dataChunk._dataSize = total;
        } else {
            // Start decrypting
            final int r;

            decryptLock.lock();

            try {
                // Skip decryption when the flag is set
                if (AgentUtils.skipDecryption) {
                    // With skipDecryption set, r is 0 and ingest is not called, so dataChunk stays
                    // as constructed and is still attached to the chunk.
                    r = 0;
                } else {
                    // The encrypted flag is readerHandle != 0. On success the native call fills
                    // dataChunk's _dataSize and _dataReference, as the log line below shows.
                    r = ingestDataChunkByteBuffer(readerHandle, readerHandle != 0, result, total, dataChunk);
                }
            } finally {
                decryptLock.unlock();
            }

            final long endTime = System.currentTimeMillis();

            if (r == 0) {
                AgentUtils.logDebug(TAG, "%d byte(s) decrypted into %d byte(s) @ %d in %d millisecond(s)",
                        total, dataChunk._dataSize, dataChunk._dataReference,
                        endTime - decryptStartTime
                );
            } else {
                AgentUtils.logError(TAG, "Error occurred while decrypting chunk: " + r
                        + " last error: " + DRMAgentNativeBridge.getLastError());

                DRMError value = DRMError.GENERAL_DRM_ERROR;

                // Four return codes map to specific DRMErrors; any other non-zero code stays
                // GENERAL_DRM_ERROR.
                switch (r) {
                    case -22:
                        value = DRMError.POLICY_CHECK_FAILURE;
                        break;
                    case -51:
                        value = DRMError.STREAM_BLACKOUT;
                        break;
                    case -6:
                        value = DRMError.UNTRUSTED_TIME;
                        break;
                    case -7:
                        value = DRMError.NO_RIGHTS;
                        break;
                }

                error = value;
                failed = true;

                errorMessage = "Error occurred while decrypting chunk: " + r;

                // Returns without setData, so the chunk keeps null data; run then sees failed and
                // stops claiming chunks.
                return;
            }
        }

        chunk.setData(dataChunk);
    }

    private native int ingestDataChunkByteBuffer(int handle, boolean isEncrypted, ByteBuffer data, int size, DataChunk dataChunk);
}
