/*
 * Checks the broadcasts services built on the Nitro schedule feeds. Every load first finds the
 * station's outlet in the stations list. A station that has none fails before any broadcast
 * request is made. The now-and-next result is remembered per station for getLastNowNextResult. A
 * day's schedule is fetched page by page and joined into one BroadcastsList.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;

/**
 * Now and next of a station, and its schedule for a day: the station's outlet comes from the
 * stations list, then the broadcasts from the now-and-next and schedule endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastsServicesTest {

    private ServicesFixture fixture;
    private BroadcastsServices services;

    @Before
    public void setUp() throws Exception {
        // The schedule path is served twice, told apart by the page query, so a paged load gets a
        // different document for page 1 and page 2.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/nownext.json", "nownext.json")
                .serve("/radio/feeds/schedule.json", "page=1", "schedule-page1.json")
                .serve("/radio/feeds/schedule.json", "page=2", "schedule-page2.json");
        services = new NitroScheduleServices(fixture.feedManager);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void nowAndNextAreLoadedForTheStationsOutletAndRemembered() throws Exception {
        StationId radioOne = new StationId("bbc_radio_one");
        // The task is enqueued on fixture.tasks and run by outcome. The cast assumes success,
        // because an error object would fail the cast.
        NowNext nowNext = (NowNext) fixture.outcome(services.createNowNextTask(radioOne, fixture.tasks));

        assertEquals("p0001", nowNext.getNow().getPid());
        assertEquals("e0001", nowNext.getNow().getEpisodePid());
        assertEquals("p0002", nowNext.getNext().getPid());
        // The request carries sid=bbc_radio_one_fm, the outlet from stations.json, not the
        // StationId passed in.
        assertTrue(fixture.lastRequestTo("/radio/feeds/nownext.json").contains("sid=bbc_radio_one_fm"));
        // assertSame, not assertEquals: the service keeps the very object it delivered, not a
        // rebuilt copy.
        assertSame(nowNext, services.getLastNowNextResult(radioOne));
    }

    @Test
    public void aStationWithoutAnOutletInTheListFailsTheLoad() {
        // bbc_world_service has no outlet in the served stations list.
        Object outcome = fixture.outcome(services.createNowNextTask(new StationId("bbc_world_service"), fixture.tasks));

        assertTrue(outcome instanceof ChainedModelLoaderTask.TaskCreationFailedException);
        // Zero requests to nownext shows that the failure happens while the chained task is
        // created, before the second step is issued. No result is remembered for the station
        // either.
        assertEquals(0, fixture.requestsTo("/radio/feeds/nownext.json"));
        assertEquals(null, services.getLastNowNextResult(new StationId("bbc_world_service")));
    }

    @Test
    public void aDaysScheduleJoinsEveryPageOfBroadcasts() {
        // createScheduleTask takes no queue, so this test wires up the listeners, the validity
        // checker and the queue itself, then drives the queue with fixture.run.
        TaskQueue<BroadcastsList> task = services.createScheduleTask(new StationId("bbc_radio_one"), new Date());
        final List<BroadcastsList> loaded = new ArrayList<BroadcastsList>();
        final List<BaseDataException> errors = new ArrayList<BaseDataException>();
        task.setOnModelLoadedListener(loaded::add);
        task.setOnErrorListener(errors::add);
        // The checker always answers true here.
        task.setValidityChecker(() -> true);
        task.enqueue(fixture.tasks);
        fixture.run();

        // The error list is checked first, so a failed load shows up as errors rather than as an
        // index failure on loaded.
        assertTrue(errors.isEmpty());
        BroadcastsList schedule = loaded.get(0);
        assertEquals(2, schedule.getBroadcastsCount());
        assertEquals("s0001", schedule.getBroadcast(0).getPid());
        assertEquals("s0002", schedule.getBroadcast(1).getPid());
        // 18 hours is 18 × 3600 × 1000 = 64,800,000 ms, the second broadcast's duration as parsed
        // from the fixture.
        assertEquals(18 * 3600 * 1000L, schedule.getBroadcast(1).getDuration());
        // The two served pages hold the whole day, so a third schedule request would mean the
        // loader kept paging past the last page.
        assertFalse(fixture.requestsTo("/radio/feeds/schedule.json") > 2);
    }
}
