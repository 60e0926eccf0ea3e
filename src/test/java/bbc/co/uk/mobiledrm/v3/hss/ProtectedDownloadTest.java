/*
 * Builds a protected download from the app's own parts on top of a FakeHssAgent and a local
 * licence server, starts the task, then raises the SDK's licence challenge by hand. The item that
 * start adds is checked first: the manifest URL is split into media and subtitles URLs, and the
 * item carries the custom data and the content id as its extra. The challenge then makes the
 * licence fetcher send one request over LoopbackRequester. That request completes synchronously,
 * so every effect can be asserted right after: an error answer to the SDK, no custom data set on
 * the item, one task failure of type AUTH_TOKEN and a final error report.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.FailureType;
import bbc.co.uk.mobiledrm.v3.licence.DrmError;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcherImpl;
import bbc.co.uk.mobiledrm.v3.licence.TokenProvider;
import bbc.co.uk.mobiledrm.v3.licence.server.LicenceServerStandIn;
import bbc.co.uk.mobiledrm.v3.logging.UrlSink;
import bbc.co.uk.mobiledrm.v3.reporting.ReporterAdapter;
import bbc.co.uk.mobiledrm.v3.url.DownloadTaskFactory;

import com.cytavex.hss.ParameterRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.model.ErrorType;

/**
 * A protected download as the app builds it (task factory, HSS downloader, licence fetcher with its
 * token provider, reporter), run up to the licence request, which the licence server refuses.
 */
public class ProtectedDownloadTest {
    private LicenceServerStandIn licenceServer;
    private ScheduledExecutorService scheduler;

    @Before
    public void setUp() throws Exception {
        licenceServer = new LicenceServerStandIn(0);
        // The downloader is given this single-thread scheduler, and shutdownNow in tearDown drops
        // whatever is still queued on it, so no scheduled work outlives the test.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @After
    public void tearDown() {
        licenceServer.stop();
        scheduler.shutdownNow();
    }

    @Test
    public void aRefusedLicenceEndsTheDownloadTaskInAnAuthTokenFailure() {
        FakeHssAgent sdk = new FakeHssAgent();
        TokenProvider tokens = new TokenProvider() {
            @Override
            public String getToken(DrmRequest request) {
                // The token is a licence-server URL built from the request's URL; the test expects
                // exactly one request to reach that server.
                return licenceServer.url("licence/" + request.getUrl());
            }
        };
        // The fetcher sends through LoopbackRequester, so the licence request completes on
        // whichever thread raises the challenge.
        HssDownloader downloader = new HssDownloader(sdk, new LicenseFetcherImpl(new LoopbackRequester(), tokens),
                new CustomData("custom-data"), scheduler, 5000, 20, new int[]{3, 2});
        final List<String> reports = new ArrayList<>();
        // Each report the task sends is captured as a URL in order, so the first and last can be
        // checked.
        Task task = new DownloadTaskFactory(5, downloader, new ReporterAdapter(new UrlSink() {
            @Override
            public void send(String url) {
                reports.add(url);
            }
        })).create("p0001", URI.create("https://media.example/p0001.ism/Manifest?a=1&subtitlesUrl=https://subs.example/p0001.xml"));
        final List<Failure> failures = new ArrayList<>();
        task.addListener(new Task.TaskListener() {
            @Override
            public void onFinished(Task t) {
            }

            @Override
            public void onProgress(Task t, long length, long max) {
            }

            @Override
            public void onError(Failure failure) {
                failures.add(failure);
            }
        });

        // start is expected to have added the item to the fake agent by the time it returns,
        // because the assertions below read items.get(0) at once.
        task.start();

        // the request was split into media and subtitles, and the item keyed by the content id
        FakeHssAgent.Item item = sdk.items.get(0);
        assertEquals("https://media.example/p0001.ism/Manifest?a=1", item.url);
        assertEquals("https://subs.example/p0001.xml", item.subtitles);
        assertEquals("custom-data", item.customData);
        assertEquals("p0001", item.extra);

        final List<Object> answers = new ArrayList<>();
        // The challenge runs on the test thread, and the refusal comes back before it returns.
        boolean leftToSdk = sdk.challenge(item, new ParameterRunnable() {
            @Override
            public void run(Object parameter) {
                answers.add(parameter);
            }
        });

        // The handler returns false, and its answer through the runnable is a DrmError rather than
        // null.
        assertFalse(leftToSdk);
        assertEquals(1, licenceServer.requestCount());
        assertTrue(answers.get(0) instanceof DrmError);
        // The refused licence leaves the item's licence custom data unset.
        assertNull(item.licenceCustomData);
        assertEquals(1, failures.size());
        assertEquals(ErrorType.general, failures.get(0).getError());
        // The error type stays general, while the DownloadFailure in the additional info marks the
        // refusal as AUTH_TOKEN.
        assertEquals(FailureType.AUTH_TOKEN, ((DownloadFailure) failures.get(0).getAdditionalInfo()).getType());
        assertTrue(reports.get(0).contains("/download_started/"));
        // Reports run from download_started first to a download_error for p0001 last.
        assertTrue(reports.get(reports.size() - 1).contains("/p0001/download_error/"));
    }
}
