/*
 * Runs the download queue end to end inside Robolectric. The parts are a real DownloadQueueService
 * bound for the queue "podcasts", content providers for the queue and download tables, and an
 * in-process HTTP server serving a fixed 300 KB body. Each test connects a client through connect,
 * queues descriptors and starts the queue. It then polls with await, which idles the main looper
 * between checks so that callbacks posted there get run. Results are read back both through the
 * client and straight from the stores, and one test builds a second service to see the queue
 * restored. The last test calls DefaultHttpSource directly to check resuming from a held byte
 * count.
 */
package co.uk.miraria.downloader.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.data.provider.DownloadDataContentProvider;
import co.uk.miraria.downloader.data.store.DownloadDataStore;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.queue.provider.DownloadQueueContentProvider;
import co.uk.miraria.downloader.queue.state.DownloadQueueState;
import co.uk.miraria.downloader.queue.store.DownloadQueueStore;
import co.uk.miraria.downloader.source.DefaultHttpSource;
import co.uk.miraria.downloader.state.DownloadState;

/**
 * The download queue as a client uses it: a DownloadQueueClient bound to DownloadQueueService,
 * with the queue and download tables behind their content providers, fetching from a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadQueueServiceTest {
    /**
     * 300 × 1024 = 307200 bytes, which takes many reads of readAll's 8192-byte buffer.
     */
    private static final int BODY = 300 * 1024;
    private final byte[] body = new byte[BODY];
    private HttpServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY; i++) {
            // The byte pattern changes along the body, so a missing, repeated or shifted chunk
            // makes the byte-for-byte comparison fail.
            body[i] = (byte) (i * 7 + i / 509);
        }
        // Port 0 lets the system choose a free port on the loopback address, and url reads it back
        // from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /episode.mp3 is served; other paths, such as /missing.mp3, get the JDK server's
        // default 404 response.
        server.createContext("/episode.mp3", exchange -> {
            // The declared length is the whole body, and closing the stream after the write ends
            // the exchange.
            exchange.sendResponseHeaders(200, BODY);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached thread pool lets the server answer several requests at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        context = RuntimeEnvironment.getApplication();
        // Both providers are registered under their own authorities, so the stores and the service
        // can reach the tables in this process.
        Robolectric.setupContentProvider(DownloadDataContentProvider.class, DownloadDataContentProvider.getAuthority(context));
        Robolectric.setupContentProvider(DownloadQueueContentProvider.class, DownloadQueueContentProvider.getAuthority(context));
        // The downloaded files are written under external storage, so it is marked mounted and its
        // directory is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // 2 GB free, above the controller's 500 MB reserve
        int blocks = (int) (2L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void aQueuedDownloadIsFetchedStoredAndRestored() throws Exception {
        Client client = connect();
        DownloadDescriptor descriptor = new DownloadDescriptor("ep1");
        descriptor.addAsset(new DownloadAssetDescriptor("audio_file", url("/episode.mp3")));
        descriptor.getMetadata().set("episode_title", "Episode one");
        // The download is queued first and then the queue is started; await polls until the client
        // reports COMPLETED for ep1.
        client.addDownload(descriptor);
        client.start();
        await(() -> state(client, "ep1") == DownloadState.COMPLETED);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ep1/episode.mp3");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadQueueState.STARTED, client.getState());

        // Read straight from the queue store rather than through the service: one queue, with id
        // podcasts, saved as STARTED with the factory class passed in connect.
        List<? extends DownloadQueueDescriptor> queues = new DownloadQueueStore(context).queryDownloadQueueDescriptors();
        assertEquals(1, queues.size());
        assertEquals("podcasts", queues.get(0).getQueueId());
        assertEquals(DownloadQueueState.STARTED, queues.get(0).getState());
        assertEquals(DefaultDownloadQueueFactory.class.getName(), queues.get(0).getFactory());

        // a new service restores the queue and its downloads from the providers
        DownloadQueueService restored = Robolectric.buildService(DownloadQueueService.class).create().get();
        // getBinder is called with the queue id and a null second argument, and the AIDL stub's
        // asInterface turns the binder into the controller interface.
        IBinder binder = restored.getBinder("podcasts", null);
        Download download = co.uk.miraria.downloader.queue.controller.IDownloadQueueController.Stub
                .asInterface(binder).getDownloads().get(0);
        assertEquals("ep1", download.getMediaId());
        assertEquals(DownloadState.COMPLETED, download.getState());
        assertEquals("Episode one", download.getMetadata().getString("episode_title"));
    }

    @Test
    public void aServerErrorEndsInAnErrorStateThatIsStored() throws Exception {
        Client client = connect();
        DownloadDescriptor descriptor = new DownloadDescriptor("ep2");
        // The server has no context for /missing.mp3, so the fetch gets a 404.
        descriptor.addAsset(new DownloadAssetDescriptor("audio_file", url("/missing.mp3")));
        client.addDownload(descriptor);
        client.start();
        await(() -> state(client, "ep2") == DownloadState.ERROR);

        // The download's error is something other than NONE, and the ERROR state is also stored in
        // the download table.
        assertTrue(client.getDownload("ep2").getError() != DownloadError.NONE);
        DownloadData stored = new DownloadDataStore(context).queryDownloads("podcasts").get(0);
        assertEquals(DownloadState.ERROR, stored.getState());
    }

    @Test
    public void aRemovedDownloadLeavesTheQueueAndTheDatabase() throws Exception {
        Client client = connect();
        DownloadDescriptor descriptor = new DownloadDescriptor("ep3");
        descriptor.addAsset(new DownloadAssetDescriptor("audio_file", url("/episode.mp3")));
        client.addDownload(descriptor);
        client.start();
        await(() -> state(client, "ep3") == DownloadState.COMPLETED);

        // Removal is asynchronous: the test waits until the client no longer returns the download,
        // then expects both the table row and the file to be gone.
        client.removeDownload("ep3");
        await(() -> client.getDownload("ep3") == null);
        assertTrue(new DownloadDataStore(context).queryDownloads("podcasts").isEmpty());
        assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ep3/episode.mp3").exists());
        assertNull(client.getDownload("ep3"));
    }

    @Test
    public void aResumedFetchFromAServerThatIgnoresTheRangeGoesOnAfterTheBytesHeld() throws Exception {
        // An asset of the full body size whose current bytes are set to 1000, as if those bytes
        // were already held.
        DownloadAssetData asset = new DownloadAssetData("audio_file", url("/episode.mp3"), BODY, 0);
        asset.setCurrentBytes(1000);
        DefaultHttpSource source = new DefaultHttpSource();
        byte[] rest;
        // The local server ignores any Range request and always sends all 307200 bytes with status
        // 200, so the source must skip the first 1000 itself. That leaves 306200 bytes expected.
        try (InputStream in = source.open(null, asset)) {
            rest = readAll(in);
        }
        source.close(null, asset);

        assertArrayEquals(Arrays.copyOfRange(body, 1000, BODY), rest);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until -1, so a short read is not taken as the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Client connect() throws InterruptedException {
        // onBind is called directly, then Robolectric is told to hand this binder out when
        // bindService targets the service's component, so the client's bind reaches this service
        // instance.
        DownloadQueueService service = Robolectric.buildService(DownloadQueueService.class).create().get();
        IBinder binder = service.onBind(DownloadQueueService.getIntent(context, "podcasts", DefaultDownloadQueueFactory.class));
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadQueueService.class), binder);
        Client client = new Client();
        client.connect("podcasts");
        // The bind completes asynchronously; await idles the main looper until the client reports
        // that it is connected.
        await(client::isConnected);
        return client;
    }

    private static DownloadState state(Client client, String mediaId) {
        Download download = client.getDownload(mediaId);
        // Returns null when the client has no such download, so await keeps polling instead of
        // throwing.
        return download == null ? null : download.getState();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 15-second limit. Each pass runs the main-looper tasks that are due, then sleeps 10 ms
        // to let the server and worker threads make progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A minimal client: onConnected does nothing because the tests poll isConnected instead.
     */
    private class Client extends DownloadQueueClient {
        Client() {
            super(context);
        }

        @Override
        public void onConnected() {
        }
    }
}
