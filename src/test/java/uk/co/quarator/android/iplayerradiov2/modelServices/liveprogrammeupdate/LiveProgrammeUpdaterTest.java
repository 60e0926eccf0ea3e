/*
 * Checks that LiveProgrammeUpdaterImpl tracks a station's live programme over time. The updater
 * loads now-and-next through NitroScheduleServices on the fixture's task queue, then uses a
 * HandlerScheduler on the main looper to wake up when the current programme ends. At that point it
 * first tells listeners without allowing a network request ("ended"). A later load that finds a
 * new programme tells them with requests allowed ("changed"). Robolectric's main-looper shadow
 * moves the clock forward in steps.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroScheduleServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.util.HandlerScheduler;

/**
 * The live programme of a station followed over time: listeners hear when the programme's end
 * time is reached, and again once a later now-and-next load finds the new programme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveProgrammeUpdaterTest {

    /**
     * The now-and-next path is served twice with different bodies, so it is held in one constant.
     */
    private static final String NOW_NEXT = "/radio/feeds/nownext.json";
    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture().serve("/radio/feeds/stations.json", "stations.json");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Builds the smallest now-and-next reply the parser needs: one broadcast item with a pid and a
     * published start and end. The times are formatted with NitroUtils.nitroDateFormat, so they
     * come back as the same instants in milliseconds.
     */
    private static String nowNext(String pid, long startMillis, long endMillis) {
        String start = NitroUtils.nitroDateFormat().format(new Date(startMillis));
        String end = NitroUtils.nitroDateFormat().format(new Date(endMillis));
        return "{\"nitro\": {\"results\": {\"items\": [{\"pid\": \"" + pid + "\", \"item_type\": \"broadcast\","
                + " \"published_time\": {\"start\": \"" + start + "\", \"end\": \"" + end + "\"}}]}}}";
    }

    @Test
    public void listenersHearOfTheEndOfTheLiveProgrammeAndOfTheNextOne() {
        long now = System.currentTimeMillis();
        // The first programme started an hour ago (3,600,000 ms) and ends 5,000 ms from now, so
        // the end-of-programme wake-up is due within the next idle step.
        fixture.serveText(NOW_NEXT, nowNext("p0001", now - 3600000, now + 5000));
        final List<String> heard = new ArrayList<String>();
        LiveProgrammeUpdaterImpl updater = new LiveProgrammeUpdaterImpl(
                new NitroScheduleServices(fixture.feedManager), new HandlerScheduler(), fixture.tasks);
        updater.registerListener(new OnLiveProgrammeChangedListener() {
            @Override
            public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
                heard.add("ended");
            }

            @Override
            public void onStationProgrammeChangedAndNetworkRequestAllowed() {
                heard.add("changed");
            }
        }, new StationId("bbc_radio_one"));
        // Registering a listener starts a now-and-next load. run drives it, and exactly one
        // request is made.
        fixture.run();
        assertEquals(1, fixture.requestsTo(NOW_NEXT));

        // The reply is swapped before the clock moves, so the next load finds p0002, which runs
        // two hours past now.
        fixture.serveText(NOW_NEXT, nowNext("p0002", now - 3600000, now + 7200000));
        // the app's next load asks a minute later, under an end_from the caches have not seen
        fixture.feedManager.reset();
        // 6 seconds passes the 5-second end time. Only the no-network notice is expected, because
        // no new load has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(1, heard.size());
        assertEquals("ended", heard.get(0));

        // A further 61 seconds passes the one-minute delay before the updater asks again. run then
        // completes that load, which is the second request and brings the "changed" notice.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        fixture.run();
        assertEquals(2, fixture.requestsTo(NOW_NEXT));
        assertEquals("changed", heard.get(1));
    }
}
