/*
 * Tests HssDownloader through a fake agent. The fake records calls as strings such as "pause 1",
 * keeps the items and the observers the downloader registers, and lets each test fire errors,
 * state changes, progress, finishes and licence challenges. A single-thread scheduler runs the
 * downloader's delayed work, and a recording listener collects what the downloader reports. The
 * tests cover retries, the delay before a failure and what cancels it, rights checks on finish and
 * on resume, licences, and error mapping.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DownloadManager;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.ErrorMapper;
import bbc.co.uk.mobiledrm.v3.download.FailureType;
import bbc.co.uk.mobiledrm.v3.licence.DrmError;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcher;

import com.cytavex.hss.ParameterRunnable;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;

import org.junit.After;
import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.download.model.ErrorType;

/**
 * Retries, rights and licence rules of the HSS downloader.
 */
public class DownloadRulesTest {
    /**
     * Delayed failures and restarts run on this thread, which is why some tests wait on a latch or
     * poll.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final FakeHssAgent sdk = new FakeHssAgent();
    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        // Stops the thread and drops any work still pending.
        scheduler.shutdownNow();
    }

    private HssDownloader downloader(LicenseFetcher fetcher, long failureDelayMs, int retries) {
        // Every downloader here shares the fake, the scheduler and the array {3, 2}. The retry
        // test relies on error type 3 being retried with this setup.
        return new HssDownloader(sdk, fetcher, null, scheduler, failureDelayMs, retries, new int[]{3, 2});
    }

    private HssDownloader downloader(long failureDelayMs, int retries) {
        // This fetcher answers at once with text built from the request's URL, which for
        // DrmRequest("p1") gives "licence for p1".
        return downloader(new LicenseFetcher() {
            @Override
            public void requestLicense(DrmRequest request, LicenseCallback callback) {
                callback.onSuccess("licence for " + request.getUrl());
            }
        }, failureDelayMs, retries);
    }

    private FakeHssAgent.Item started(HssDownloader downloader, String id) {
        // The newest item the fake holds is taken to be the one this call created.
        downloader.download(URI.create("https://media.example/" + id + ".ism/Manifest"), new DrmRequest(id), listener);
        return sdk.items.get(sdk.items.size() - 1);
    }

    @Test
    public void retryableErrorsPauseAndRestartUntilTheRetriesRunOutThenFailAfterTheDelay() throws Exception {
        // A 10 ms delay and one retry: the first type-3 error uses up the retry, and the second
        // runs out of retries and reports after 10 ms.
        HssDownloader downloader = downloader(10, 1);
        FakeHssAgent.Item item = started(downloader, "p1");

        sdk.error(item, 3);
        sdk.error(item, 3);

        assertTrue(listener.failed.await(2, TimeUnit.SECONDS));
        // The retry shows first as a pause of item 1 and later as "start 1".
        assertEquals("pause 1", sdk.calls.get(0));
        DownloadFailure failure = listener.failures.get(0);
        assertEquals(FailureType.HSS_ERROR, failure.getType());
        assertEquals(3, ((HSSDownloadError) failure.getInfo()).type);
        // The restart arrives on the scheduler thread, so the test polls every 50 ms for up to 40
        // rounds, two seconds in all.
        for (int i = 0; i < 40 && !sdk.calls.contains("start 1"); i++) {
            Thread.sleep(50);
        }
        assertTrue(sdk.calls.contains("start 1"));
        assertTrue(sdk.observers.isEmpty());
    }

    @Test
    public void aDownloadThatLeavesWaitingCancelsItsPendingFailure() throws Exception {
        // With no retries, the network error only schedules a failure 300 ms ahead.
        HssDownloader downloader = downloader(300, 0);
        FakeHssAgent.Item item = started(downloader, "p1");

        sdk.error(item, HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK);
        // The same item passing through WAITING to DOWNLOADING cancels the pending failure.
        sdk.state(item, HSSDownloadState.WAITING);
        sdk.state(item, HSSDownloadState.DOWNLOADING);

        // Waiting twice the delay with no failure shows that the cancel held. The observer stays,
        // because the download goes on.
        assertFalse(listener.failed.await(600, TimeUnit.MILLISECONDS));
        assertFalse(sdk.observers.isEmpty());
    }

    @Test
    public void anotherDownloadLeavingWaitingKeepsThePendingFailure() throws Exception {
        HssDownloader downloader = downloader(100, 0);
        FakeHssAgent.Item item = started(downloader, "p1");
        FakeHssAgent.Item other = started(downloader, "p2");

        sdk.error(item, HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK);
        // A state change of p2 leaves p1's pending failure in place, so it still reports after 100
        // ms.
        sdk.state(other, HSSDownloadState.DOWNLOADING);

        assertTrue(listener.failed.await(2, TimeUnit.SECONDS));
        assertEquals(FailureType.HSS_ERROR, listener.failures.get(0).getType());
    }

    @Test
    public void eventsOfOtherContentAreIgnored() throws Exception {
        HssDownloader downloader = downloader(10, 0);
        started(downloader, "p1");
        FakeHssAgent.Item other = started(downloader, "p2");
        // Each started download adds one observer, so removing index 1 drops p2's and leaves only
        // p1's, which must ignore p2's error and progress.
        sdk.observers.remove(1);

        sdk.error(other, 5);
        sdk.progress(other, 100, 50);

        assertFalse(listener.failed.await(200, TimeUnit.MILLISECONDS));
        assertTrue(listener.progress.isEmpty());
    }

    @Test
    public void aFinishedDownloadCompletesOnlyWithValidRights() {
        HssDownloader downloader = downloader(10, 0);
        FakeHssAgent.Item valid = started(downloader, "p1");
        FakeHssAgent.Item expired = started(downloader, "p2");
        // rights(valid, expiry): an expiry of -1 reads as never expiring, as the licence test
        // shows.
        valid.rights = FakeHssAgent.rights(true, -1);
        expired.rights = FakeHssAgent.rights(false, 1000);

        // The fake takes the total first, so 200, 100 reaches the listener as 100 prepared of 200
        // total.
        sdk.progress(valid, 200, 100);
        sdk.finish(valid);
        sdk.finish(expired);

        assertEquals("100 of 200", listener.progress.get(0));
        assertEquals(1, listener.completed);
        assertEquals(FailureType.RIGHTS, listener.failures.get(0).getType());
        assertSame(expired.rights, listener.failures.get(0).getInfo());
        assertTrue(downloader.isComplete(new DrmRequest("p1")));
        assertTrue(sdk.observers.isEmpty());
    }

    @Test
    public void anExistingDownloadResumesUnlessItsRightsAreInvalid() {
        HssDownloader downloader = downloader(10, 0);
        FakeHssAgent.Item item = started(downloader, "p1");
        item.rights = FakeHssAgent.rights(false, 1000);

        // The second download finds the existing item. Invalid rights fail it, and once the rights
        // are null it resumes with a start of item 1 instead of creating a new item.
        downloader.download(URI.create("https://media.example/p1.ism/Manifest"), new DrmRequest("p1"), listener);
        item.rights = null;
        downloader.download(URI.create("https://media.example/p1.ism/Manifest"), new DrmRequest("p1"), listener);

        assertEquals(FailureType.RIGHTS, listener.failures.get(0).getType());
        assertEquals(1, sdk.items.size());
        assertEquals("start 1", sdk.calls.get(0));
    }

    @Test
    public void aUriThatIsNoUrlIsAcceptedThenFailsUnknown() {
        // The URI is valid but is no URL. The downloader accepts it, then fails with UNKNOWN
        // before the fake gets any item.
        downloader(10, 0).download(URI.create("urn:isbn:1"), new DrmRequest("p1"), listener);

        assertEquals(1, listener.accepted);
        assertEquals(FailureType.UNKNOWN, listener.failures.get(0).getType());
        assertTrue(sdk.items.isEmpty());
    }

    @Test
    public void theLicenceKeptForADownloadFollowsItsRights() {
        HssDownloader downloader = downloader(10, 0);
        FakeHssAgent.Item item = started(downloader, "p1");

        // An unknown request still gets a licence object, one with no expiry date.
        assertNull(downloader.getLicense(new DrmRequest("none")).getExpiryDate());
        // Each getLicense reads the item's current rights, so the answer follows every change of
        // item.rights.
        assertTrue(downloader.getLicense(new DrmRequest("p1")).toString().contains("isValid=false"));
        item.rights = FakeHssAgent.rights(true, -1);
        assertTrue(downloader.getLicense(new DrmRequest("p1")).toString().contains("neverExpires=true"));
        item.rights = FakeHssAgent.rights(true, 1_900_000_000_000L);
        assertEquals(new Date(1_900_000_000_000L), downloader.getLicense(new DrmRequest("p1")).getExpiryDate());
    }

    @Test
    public void pausingKeepsTheDownloadAndDeletingRemovesIt() {
        HssDownloader downloader = downloader(10, 0);
        started(downloader, "p1");

        downloader.pause(new DrmRequest("p1"));
        downloader.delete(new DrmRequest("p1"));

        // The pause keeps the item. The delete then removes both the item and the observer.
        assertEquals("pause 1", sdk.calls.get(0));
        assertEquals("delete 1", sdk.calls.get(1));
        assertTrue(sdk.items.isEmpty());
        assertTrue(sdk.observers.isEmpty());
    }

    @Test
    public void licenceChallengesOfUnknownDownloadsAreLeftToTheSdkAndKnownOnesGetTheLicence() {
        HssDownloader downloader = downloader(10, 0);
        FakeHssAgent.Item item = started(downloader, "p1");
        // Item 9 was never started through this downloader, and its extra holds the id p9.
        FakeHssAgent.Item stranger = new FakeHssAgent.Item(9, "https://other", null, null);
        stranger.setExtra("p9");
        final List<Object> answers = new ArrayList<>();
        ParameterRunnable answer = new ParameterRunnable() {
            @Override
            public void run(Object parameter) {
                answers.add(parameter);
            }
        };

        // The agent's challenge returns true for the unknown item and false for the known one.
        // Across both calls the answer runs once, with null, and the known item gets the fetched
        // licence as custom data.
        assertTrue(sdk.challenge(stranger, answer));
        assertFalse(sdk.challenge(item, answer));

        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals("licence for p1", item.licenceCustomData);
    }

    @Test
    public void onlyAnHssNetworkErrorMapsToANetworkFailure() {
        DownloadFailure<HSSDownloadError> network = new DownloadFailure<>(FailureType.HSS_ERROR);
        network.setInfo(new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK));
        DownloadFailure<HSSDownloadError> file = new DownloadFailure<>(FailureType.HSS_ERROR);
        file.setInfo(new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_FILE_ACCESS));
        DownloadFailure<DrmError> token = new DownloadFailure<>(FailureType.AUTH_TOKEN);
        token.setInfo(new DrmError(403, "refused"));

        // Only HSS_ERROR with a network error as info maps to network. A file-access error, a
        // missing info and an AUTH_TOKEN failure all map to general.
        assertEquals(ErrorType.network, ErrorMapper.toErrorType(network));
        assertEquals(ErrorType.general, ErrorMapper.toErrorType(file));
        assertEquals(ErrorType.general, ErrorMapper.toErrorType(new DownloadFailure<HSSDownloadError>(FailureType.HSS_ERROR)));
        assertEquals(ErrorType.general, ErrorMapper.toErrorType(token));
    }

    /**
     * Records what the downloader reports. The latch opens on the first error, so a test can wait
     * for a failure that arrives from the scheduler thread.
     */
    private static final class Listener implements DownloadManager.DownloadListener {
        final List<DownloadFailure> failures = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        final CountDownLatch failed = new CountDownLatch(1);
        int accepted;
        int completed;

        @Override
        public void onAccepted() {
            accepted++;
        }

        @Override
        public void onProgress(long preparedBytes, long totalBytes) {
            progress.add(preparedBytes + " of " + totalBytes);
        }

        @Override
        public void onError(DownloadFailure downloadFailure) {
            failures.add(downloadFailure);
            failed.countDown();
        }

        @Override
        public void onComplete() {
            completed++;
        }
    }
}
