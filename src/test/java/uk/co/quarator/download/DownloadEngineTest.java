/*
 * Runs the download engine against an HTTP handler whose behaviour the tests switch at run time:
 * its status, whether it honours the Range offset, and whether it stalls halfway until a latch
 * opens. setUp starts that server, reports ample free space and builds the engine with the
 * `allowed` condition and a Recorder observer. Each test enqueues items pointing at the one URL,
 * flips those switches from the test thread, and polls with await until Recorder's event strings
 * or the partial file show the expected state. The files on disk are then compared byte for byte
 * with the served body.
 */
package uk.co.quarator.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import uk.co.quarator.android.iplayerradiov2.downloads.enough.EnoughDatabase;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.FileCopyTaskFactory;
import uk.co.quarator.download.transfer.FileDownload;
import uk.co.quarator.download.transfer.FileDownloadFactory;
import uk.co.quarator.download.transfer.HashedPathResolver;
import uk.co.quarator.download.transfer.HttpStream;

/**
 * The engine as the app builds it (DownloadEngineBuilder.create with a FileDownloadFactory), fetching
 * from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    /**
     * 700 KB is 716800 bytes, so the handler's stall point is 358400 bytes, well past the 128 KB
     * the tests wait for.
     */
    private static final int BODY = 700 * 1024;
    /**
     * Filled in setUp; served by the handler and used as the expected file content.
     */
    private final byte[] body = new byte[BODY];
    /**
     * Range header of each GET, or null when none was sent; synchronized because server threads
     * add to it while the test reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One "verb id" string per observer callback, appended by Recorder from whatever thread the
     * engine calls it on.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read by server threads on each request; applies to HEAD as well as GET.
     */
    private volatile int status = 200;
    /**
     * When non-null, each GET starting below the halfway point stalls there until the latch opens.
     */
    private volatile CountDownLatch gate;
    /**
     * Makes the handler serve from byte 0 with a 200, whatever Range was asked for.
     */
    private volatile boolean rangeIgnored;
    private HttpServer server;
    private DownloadEngine engine;
    /**
     * Read by the engine condition added in setUp; checkQueue makes a change take effect.
     */
    private volatile boolean allowed = true;
    /**
     * Only the latest stats are kept, so after "finished" it holds the final progress.
     */
    private DownloadStats lastStats;

    @Before
    public void setUp() throws Exception {
        // The value varies with the offset, so bytes written at a wrong position fail the array
        // comparisons.
        for (int i = 0; i < BODY; i++) {
            body[i] = (byte) (i * 31 + i / 251);
        }
        // Port 0 takes any free loopback port; uri() reads it back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // "bytes=1000-" becomes "1000", giving from = 1000.
            int from = range == null || rangeIgnored ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            // HEAD gives the full length and returns before the ranges list, so ranges records
            // GETs only.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(BODY));
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            ranges.add(range);
            if (status != 200) {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            // Offset requests get 206 with the remaining length, e.g. from 1000 sends 715800
            // bytes.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, BODY - from);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = BODY / 2;
                // Sends up to the halfway point, flushes so the client can write it, then waits
                // for the latch at most 10 seconds before sending the rest.
                if (gate != null && from < half) {
                    out.write(body, from, half - from);
                    out.flush();
                    gate.await(10, TimeUnit.SECONDS);
                    from = half;
                }
                out.write(body, from, BODY - from);
            } catch (Exception e) {
                // the client went away
            }
        });
        // A cached pool lets a stalled exchange block only its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        // Registered before the engine is built so its free-space checks see 1 GB.
        freeSpace(1024L * 1024 * 1024);
        engine = DownloadEngineBuilder.create(RuntimeEnvironment.getApplication(), () -> { },
                new FileDownloadFactory(1, Executors.newFixedThreadPool(2),
                        new HashedPathResolver(RuntimeEnvironment.getApplication().getFilesDir())))
                .setResumable(true).build();
        engine.addCondition(() -> allowed);
        engine.setObserver(new Recorder());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchesAQueuedFileWithProgress() throws Exception {
        engine.enqueue(item("p1"));
        await(() -> events.contains("finished p1"));

        // "added" comes before "started", so it is the first event.
        assertEquals("added p1", events.get(0));
        assertTrue(events.contains("started p1"));
        assertEquals(BODY, lastStats.getBytesDone());
        assertEquals(1.0f, lastStats.getProgress(), 0f);
        assertTrue(engine.isCompleted("p1"));
        assertFalse(engine.isRunning("p1"));
        assertArrayEquals(body, Files.readAllBytes(new File(fileOf("p1")).toPath()));
    }

    @Test
    public void pausesWhenAConditionFailsAndResumesWithARange() throws Exception {
        gate = new CountDownLatch(1);
        engine.enqueue(item("p2"));
        // 128 KB is below the stall point, so the transfer is held open mid-file.
        await(() -> partial().length() >= 128 * 1024);

        allowed = false;
        // The engine only sees the failed condition when the queue is checked.
        engine.checkQueue();
        // The stalled server thread must finish before the client's stream ends and the stop is
        // reported.
        gate.countDown();
        await(() -> events.contains("stopped p2 2"));
        assertTrue(engine.isRunning("p2"));
        assertFalse(engine.isQueued("p2"));
        // the stopped transfer writes what it had read before it ends
        long kept;
        // Waits until the partial file length stays the same over 200 ms.
        do {
            kept = partial().length();
            Thread.sleep(200);
        } while (kept != partial().length());

        allowed = true;
        engine.checkQueue();
        await(() -> events.contains("finished p2"));

        // The last recorded GET is the resumed one; its offset must be at least the 128 KB already
        // held.
        String resumedFrom = ranges.get(ranges.size() - 1);
        assertTrue(resumedFrom, Integer.parseInt(resumedFrom.replaceAll("bytes=(\\d+)-", "$1")) >= 128 * 1024);
        assertArrayEquals(body, Files.readAllBytes(new File(fileOf("p2")).toPath()));
    }

    @Test
    public void aStreamResumedFromAServerThatIgnoresTheRangeGoesOnAfterTheBytesHeld() throws Exception {
        rangeIgnored = true;
        HttpStream stream = new HttpStream(uri().toURL());
        // Opening at 1000 while the server sends from 0 must still yield bytes from offset 1000
        // on, with the full length.
        stream.open(1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (long n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, (int) n);
        }
        assertEquals(BODY, stream.length());
        stream.close();

        assertArrayEquals(Arrays.copyOfRange(body, 1000, BODY), out.toByteArray());
    }

    @Test
    public void aFailedFetchIsPausedAndARetryFetchesIt() throws Exception {
        // HEAD also answers 404 while this is set.
        status = 404;
        engine.enqueue(item("p3"));
        await(() -> events.contains("error p3"));
        assertEquals(1, engine.getPausedDownloads().size());
        assertFalse(engine.isRunning("p3"));

        status = 200;
        // Enqueuing the same id again takes the download out of the paused list.
        engine.enqueue(item("p3"));
        await(() -> events.contains("finished p3"));
        assertTrue(engine.getPausedDownloads().isEmpty());
        assertArrayEquals(body, Files.readAllBytes(new File(fileOf("p3")).toPath()));
    }

    @Test
    public void aDownloadThatDoesNotFitTheFreeSpaceIsStopped() throws Exception {
        // 100 MB must stay free: with 100 MB + 100 KB free, the 350 KB held back do not fit
        freeSpace(100L * 1024 * 1024 + 100 * 1024);
        // The stall keeps 350 KB unsent, so the space check is made while half the body is
        // outstanding.
        gate = new CountDownLatch(1);
        engine.enqueue(item("p4"));
        await(() -> events.contains("stopped p4 1"));
        // Frees the stalled server thread instead of leaving it waiting 10 seconds.
        gate.countDown();
        assertFalse(engine.isQueued("p4"));
    }

    @Test
    public void removingADownloadCancelsItAndDeletesItsFiles() throws Exception {
        gate = new CountDownLatch(1);
        engine.enqueue(item("p5"));
        await(() -> partial().length() >= 128 * 1024);

        // Removed while the server is stalled, so the transfer is still open.
        engine.remove("p5");
        gate.countDown();
        await(() -> events.contains("removed p5"));
        assertFalse(engine.isRunning("p5"));
        assertFalse(engine.isQueued("p5"));
        // Gives the worker time to delete the partial and final files after "removed" is reported.
        Thread.sleep(300);
        assertFalse(new File(fileOf("p5")).exists());
        assertFalse(partial().exists());
    }

    @Test
    public void aDownloadWhosePartialFileCannotBeOpenedFails() throws Exception {
        // A directory at the partial path makes the partial file impossible to open as a file.
        assertTrue(partial().mkdirs());
        engine.enqueue(item("p6"));
        await(() -> events.contains("error p6"));
        assertFalse(events.contains("finished p6"));
    }

    @Test
    public void anOldDownloadWhoseCopyFailsKeepsItsFileAndARetryCopiesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getFilesDir(), "old.mp3");
        Files.write(source.toPath(), body);
        // An older database listing the URL and a local file, from which FileCopyTaskFactory's
        // tasks copy.
        app.getDatabasePath("downloads.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("downloads.db"), null);
        old.execSQL("CREATE TABLE assets (url TEXT, file TEXT)");
        old.execSQL("INSERT INTO assets VALUES (?, ?)", new Object[] { uri().toString(), source.getPath() });
        old.close();
        HashedPathResolver resolver = new HashedPathResolver(app.getFilesDir());
        File destination = new File(resolver.filePath(uri()));
        // a folder in the destination's place: the copy fails with an I/O error, as on a full disk
        assertTrue(destination.mkdirs());
        // Replaces the setUp engine with one whose tasks copy the listed file; no condition is
        // added here.
        engine = DownloadEngineBuilder.create(app, () -> { },
                new FileCopyTaskFactory(3, resolver, new EnoughDatabase(app))).setResumable(true).build();
        engine.setObserver(new Recorder());

        engine.enqueue(item("p7", new Endpoint(3, uri())));
        await(() -> events.contains("error p7"));
        // After the folder is gone the source must still exist for the retry to copy it.
        assertTrue(destination.delete());
        engine.enqueue(item("p7", new Endpoint(3, uri())));
        // Also stops on a second error, so a failed retry ends quickly and the content assertion
        // reports it.
        await(() -> events.contains("finished p7") || events.indexOf("error p7") != events.lastIndexOf("error p7"));

        assertArrayEquals(body, Files.readAllBytes(destination.toPath()));
    }

    private URI uri() {
        // Every item points at this one URL, so all tests share the same partial and final paths.
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/file");
    }

    private File partial() {
        return new File(new HashedPathResolver(RuntimeEnvironment.getApplication().getFilesDir()).partialPath(uri()));
    }

    private URI fileOf(String id) {
        // The "audio" task holds the path the engine chose.
        for (Download download : engine.getDownloads()) {
            if (download.getId().equals(id)) {
                return ((FileDownload) download.getTasks().get("audio")).getFilePath();
            }
        }
        // Used once the engine no longer lists the id, e.g. after removal.
        return new HashedPathResolver(RuntimeEnvironment.getApplication().getFilesDir())
                .filePath(URI.create(uri() + "-" + id));
    }

    private Metadata2 item(final String id) {
        // Endpoint number 1 is the same value given to FileDownloadFactory in setUp.
        return item(id, new Endpoint(1, uri()));
    }

    private Metadata2 item(final String id, final Endpoint endpoint) {
        return new Metadata2() {
            @Override
            public Map<String, Endpoint> getEndpoints() {
                // "audio" is the key fileOf reads the task under.
                return Collections.singletonMap("audio", endpoint);
            }

            @Override
            public Map<String, String> getMetadata() {
                return Collections.singletonMap("title", "A programme");
            }

            @Override
            public String getId() {
                return id;
            }
        };
    }

    private static void freeSpace(long bytes) {
        // Total blocks are twice the free ones; free and available are equal. 1 GB over
        // Robolectric's block size fits an int.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2, blocks, blocks);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // 15 seconds covers the handler's 10-second stall.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + events + " " + ranges, System.currentTimeMillis() < deadline);
            // Idles the Robolectric main looper each turn so work posted to it runs while the test
            // thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private class Recorder implements DownloadEngine.DownloadObserver {
        @Override public void onStarted(Download download) { events.add("started " + download.getId()); }

        @Override public void onProgress(Download download, DownloadStats stats) { lastStats = stats; }

        @Override public void onError(Download download, Failure failure) { events.add("error " + download.getId()); }

        /**
         * The code's number is appended, so tests can tell the condition stop (2) from the
         * free-space stop (1).
         */
        @Override public void onStopped(Download download, Code code) { events.add("stopped " + download.getId() + " " + code.getCode()); }

        @Override public void onFinished(Download download) { events.add("finished " + download.getId()); }

        @Override public void onAdded(Download download) { events.add("added " + download.getId()); }

        @Override public void onRemoved(Download download) { events.add("removed " + download.getId()); }
    }
}
