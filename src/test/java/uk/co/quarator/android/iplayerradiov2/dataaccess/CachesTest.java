/*
 * Checks the three caches a FeedManager's FeedContext hands out: the primary file fetcher, the
 * fallback file fetcher and the in-memory Cache2. The tests work on the caches directly, with no
 * server. Each test gets a fresh FeedManager from setUp, stores Cachables for one fixed URL
 * through addCachable, and reads them back with FeedRequests whose flags carry the storage hint.
 * Expiry is set from the current clock: one hour ahead for fresh entries, one millisecond behind
 * for expired ones. FeedManager.reset is the step that empties the primary file cache and the
 * memory cache.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.EmptyCachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteArrayData;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StorageHint;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The caches FeedManager gives the feeds: the online file cache (trimmed, honours expiry), the
 * offline one (kept, serves expired entries) and the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachesTest {

    /**
     * This is one hour in milliseconds: 3600 * 1000 = 3 600 000, computed in int without overflow
     * and widened to long.
     */
    private static final long HOUR = 3600 * 1000;

    private Context context;
    private FeedManager feedManager;
    private FeedContext feedContext;
    private URL url;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        feedManager = new FeedManager(new AppConfiguration(context), new TaskBuffer());
        feedContext = feedManager.getFeedContext();
        // This URL is only the cache key here; no server is started, so nothing is ever fetched
        // from it.
        url = new URL("http://localhost/feed.json");
    }

    private static Cachable<ByteSource> response(String body, long expiry, String etag) {
        // The UTF-8 bytes of the body are wrapped as the cached value, with an absolute expiry in
        // epoch milliseconds. A null etag leaves the entry with no validator.
        return new CachableBuilder<ByteSource>(new ByteArrayData(body.getBytes(StandardCharsets.UTF_8)), expiry).setEtag(etag).build();
    }

    /**
     * Flags 0 means no storage hint; the other tests pass StorageHint constants to pick how the
     * cache may be used.
     */
    private FeedRequest request(int flags) {
        FeedRequest request = new FeedRequest();
        request.setUrl(url);
        request.setFlags(flags);
        return request;
    }

    private static String text(Cachable<ByteSource> cachable) throws Exception {
        // Reads the whole stored value back and decodes it as UTF-8, the inverse of response.
        return new String(cachable.value.read(), StandardCharsets.UTF_8);
    }

    @Test
    public void theFileCacheServesWhatItStoredUntilItIsCleared() throws Exception {
        RemoteFetcher<ByteSource> files = feedContext.getPrimaryFetcher();
        files.addCachable(url, 200, response("stored", System.currentTimeMillis() + HOUR, "\"e1\""));

        Cachable<ByteSource> cached = files.getCachableFromCache(request(0));
        assertEquals("stored", text(cached));
        // The ETag is stored and returned verbatim, including its quotes.
        assertEquals("\"e1\"", cached.etag);

        // After a reset, the same request must throw CacheMissException rather than return the
        // stored body.
        feedManager.reset();
        assertMiss(files);
    }

    @Test
    public void anExpiredFileIsRevalidatedWhenItHasAValidatorAndDroppedOtherwise() throws Exception {
        RemoteFetcher<ByteSource> files = feedContext.getPrimaryFetcher();
        // The expiry is one millisecond in the past, so the entry is already expired when it is
        // read back.
        files.addCachable(url, 200, response("old", System.currentTimeMillis() - 1, "\"e1\""));

        // An expired entry that has an ETag is still returned, marked invalid, so a caller can
        // send a conditional request with that validator.
        Cachable<ByteSource> stale = files.getCachableFromCache(request(0));
        assertFalse(stale.isValid());
        assertEquals("\"e1\"", stale.etag);

        long newExpiry = System.currentTimeMillis() + HOUR;
        // EmptyCachableBuilder gives a result with no body, as a 304 would. revalidateCachable
        // keeps the stored body and takes the new expiry, so the old text comes back and the next
        // read sees newExpiry.
        Cachable<ByteSource> revalidated = files.revalidateCachable(url, 200, new EmptyCachableBuilder<ByteSource>(newExpiry).setEtag("\"e1\"").build());
        assertEquals("old", text(revalidated));
        assertEquals(newExpiry, files.getCachableFromCache(request(0)).expiry);

        // Overwriting with an expired entry that has no validator leaves nothing to revalidate, so
        // the next read is a miss.
        files.addCachable(url, 200, response("no validator", System.currentTimeMillis() - 1, null));
        assertMiss(files);
    }

    @Test
    public void theOfflineFileCacheKeepsServingExpiredEntries() throws Exception {
        RemoteFetcher<ByteSource> offline = feedContext.getFallbackFetcher();
        // This is the same kind of expired, validator-less entry that the primary cache drops; the
        // fallback fetcher still serves it.
        offline.addCachable(url, 200, response("kept", System.currentTimeMillis() - 1, null));

        assertEquals("kept", text(offline.getCachableFromCache(request(StorageHint.OFF_NETWORK))));
    }

    @Test
    public void theFileCacheIsNotForTheUiThreadAndMissesAFileRemovedUnderIt() throws Exception {
        RemoteFetcher<ByteSource> files = feedContext.getPrimaryFetcher();
        // The primary file cache refuses the UI-thread hint but accepts the off-network one.
        assertFalse(files.validForHint(StorageHint.UI_THREAD));
        assertTrue(files.validForHint(StorageHint.OFF_NETWORK));

        files.addCachable(url, 200, response("stored", System.currentTimeMillis() + HOUR, null));
        // The primary fetcher's files are written under ModelProviderFileCache in the app cache
        // directory. Deleting them behind its back must give a cache miss rather than an error.
        for (File file : new File(context.getCacheDir(), "ModelProviderFileCache").listFiles()) {
            assertTrue(file.delete());
        }
        assertMiss(files);
    }

    /**
     * Only CacheMissException counts as a miss; any other exception propagates and fails the
     * calling test.
     */
    private void assertMiss(RemoteFetcher<ByteSource> files) throws Exception {
        try {
            files.getCachableFromCache(request(0));
            fail("cache hit");
        } catch (RemoteFetcher.CacheMissException expected) {
        }
    }

    @Test
    public void theMemoryCacheDropsExpiredEntriesButKeepsThoseMarkedForRevalidation() {
        Cache2 memory = feedContext.getCacheStore();
        long past = System.currentTimeMillis() - 1;
        Cachable<String> fresh = new CachableBuilder<String>("fresh", System.currentTimeMillis() + HOUR).build();
        Cachable<String> expired = new CachableBuilder<String>("expired", past).build();
        Cachable<String> revalidate = new CachableBuilder<String>("revalidate", past).setRevalidate(true).build();
        memory.put("fresh", fresh);
        memory.put("expired", expired);
        memory.put("revalidate", revalidate);

        // With false, only a still-valid entry is returned. With true, an expired entry is
        // returned only if it was built with setRevalidate(true). A plain expired entry gives null
        // either way.
        assertSame(fresh, memory.get("fresh", false));
        assertNull(memory.get("expired", true));
        assertNull(memory.get("revalidate", false));
        assertSame(revalidate, memory.get("revalidate", true));

        // The reset also empties the memory cache, so even the fresh entry is gone.
        feedManager.reset();
        assertNull(memory.get("fresh", false));
    }
}
