/*
 * Builds ProgrammeServicesImpl from the fixture's feed manager, an empty or proxied download
 * manager and a fresh ProgrammeEntityCache, then checks how it loads episodes and programmes. The
 * episodes endpoint is answered by two documents picked by the page query. The episodes helper
 * drives the limited episodes task by hand through TaskQueue listeners and fixture.run, and
 * returns the first page delivered. The tests check parsed availability and durations, that a
 * small limit stops paging after one request, that programmes from a list come from the cache with
 * no new request, and that a downloaded programme's stored image is returned when its lookup
 * fails.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;

/**
 * The episodes of a brand or series from the available-episodes endpoint, page by page up to a
 * limit, and the programmes they bring into the shared programme cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgrammeServicesTest {

    private static final String EPISODES = "/radio/feeds/episodes.json";
    private ServicesFixture fixture;
    private ProgrammeServices services;

    @Before
    public void setUp() throws Exception {
        // Two answers share one path, told apart by "page=1" and "page=2" in the query, so each
        // paged request gets its own document.
        fixture = new ServicesFixture()
                .serve(EPISODES, "page=1", "episodes-page1.json")
                .serve(EPISODES, "page=2", "episodes-page2.json");
        services = new ProgrammeServicesImpl(fixture.feedManager, DownloadManager.EMPTY, new ProgrammeEntityCache());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Any error fails at once with an AssertionError. If no page was delivered, loaded.get(0)
     * throws instead of returning null.
     */
    private Page<Programme> episodes(int limit) {
        TaskQueue<Page<Programme>> task = services.createLimitedMoreEpisodesTask(new TlecId("b0001"), limit);
        List<Page<Programme>> loaded = new ArrayList<Page<Programme>>();
        task.setOnModelLoadedListener(loaded::add);
        task.setOnErrorListener(error -> { throw new AssertionError(error); });
        // Tells the task its caller is always still valid.
        task.setValidityChecker(() -> true);
        task.enqueue(fixture.tasks);
        fixture.run();
        return loaded.get(0);
    }

    @Test
    public void episodesAreLoadedWithTheirAvailabilityFromTheirVersions() {
        Page<Programme> episodes = episodes(10);

        // With a limit of 10, three episodes are returned and the total count is also 3.
        assertEquals(3, episodes.size());
        assertEquals(3, episodes.getTotalCount());
        Programme monday = episodes.get(0);
        assertEquals("e0001", monday.getId().stringValue());
        assertEquals("Monday in short", monday.getShortSynopsis());
        assertEquals("bbc_radio_one", monday.getStationId().stringValue());
        // 3600 * 1000 ms is the one-hour duration of Monday's play version.
        assertEquals(3600 * 1000L, monday.getPlayVersionDuration());
        assertTrue(monday.isAvailable());
        assertTrue(monday.isDownloadable());
        assertTrue(episodes.get(1).isAvailable());
        assertFalse(episodes.get(1).isDownloadable());
        assertFalse(episodes.get(2).isAvailable());
        // Episode requests must ask for media_set=pc.
        assertTrue(fixture.lastRequestTo("/radio/feeds/episodes.json").contains("media_set=pc"));
    }

    @Test
    public void pagingStopsOnceTheLimitIsReached() {
        Page<Programme> episodes = episodes(1);

        assertEquals(1, episodes.size());
        assertEquals(1, fixture.requestsTo(EPISODES));
    }

    @Test
    public void aProgrammeSeenInAListIsServedFromTheCacheWithoutARequest() {
        Programme tuesday = episodes(10).get(1);

        assertSame(tuesday, services.getProgrammeOnUIThread(new ProgrammeId("e0002")));
        Object outcome = fixture.outcome(services.createProgrammeTask(new ProgrammeId("e0002"), fixture.tasks));
        assertSame(tuesday, outcome);
        // No request went to programmes.json, so both lookups were answered from the cache filled
        // by the episode list.
        assertEquals(0, fixture.requestsTo("/radio/feeds/programmes.json"));
    }

    @Test
    public void aDownloadedProgrammeWhoseLookupFailsShowsItsStoredImage() throws Exception {
        // Writes a real 4x4 PNG to a temporary file so the stored image path points at a file that
        // holds an image.
        final File image = File.createTempFile("programme", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The download reader is built with null, and only getImagePath is overridden, to return
        // the temporary file.
        final DownloadItemReader download = new DownloadItemReader(null) {
            @Override
            public String getImagePath() {
                return image.getPath();
            }
        };
        // The download completes while the programme is looked up, and the lookup then fails.
        DownloadManager downloads = (DownloadManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DownloadManager.class},
                (proxy, method, args) -> {
                    // findEntity always throws DetailedDataException, so the lookup for the
                    // programme fails.
                    if (method.getName().equals("findEntity")) throw new DetailedDataException("not yet");
                    // getCompletedEntity returns the fake download; every other method goes to
                    // DownloadManager.EMPTY.
                    return method.getName().equals("getCompletedEntity") ? download : method.invoke(DownloadManager.EMPTY, args);
                });
        // The service is rebuilt so that this test uses the proxied download manager instead of
        // the empty one from setUp.
        services = new ProgrammeServicesImpl(fixture.feedManager, downloads, new ProgrammeEntityCache());

        Object outcome = fixture.outcome(services.createProgrammeImageTask(new ProgrammeId("e0009"), fixture.tasks));

        // The outcome must be a BitmapHolder, read from the stored file, not an error.
        assertTrue(String.valueOf(outcome), outcome instanceof BitmapHolder);
    }
}
