/*
 * Checks the most-popular services. A station's list is asked for with its network id and a page
 * offset, the all-stations list with only an offset. The reply becomes a page of programmes with
 * the server's total count. Each programme is marked available or not by its media sets and given
 * a station name from the stations list.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;

/**
 * Most popular programmes, of all stations and of one, from the RMS most-popular endpoints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MostPopularServicesTest {

    private ServicesFixture fixture;
    private MostPopularServices services;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/popular.json", "popular.json");
        // Both tests share this one service and the same popular.json reply.
        services = new MostPopularServicesImpl(fixture.feedManager);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aStationsMostPopularProgrammesAreAvailableInTheStreamingMediaSetsOnly() {
        Page<Programme> popular = (Page<Programme>) fixture.outcome(
                services.createStationMostPopularTask(new StationId("bbc_radio_leeds"), 2, fixture.tasks));

        assertEquals(3, popular.size());
        // getTotalCount is the server's total of 25, not the 3 items on this page.
        assertEquals(25, popular.getTotalCount());
        assertTrue(popular.get(0).isAvailable());
        // The second programme is kept but marked unavailable, so availability does not filter the
        // station list.
        assertFalse(popular.get(1).isAvailable());
        assertTrue(popular.get(2).isAvailable());
        assertEquals("Radio 1", popular.get(0).getStationName());
        // A programme whose station is not in the stations list gets an empty name rather than
        // null.
        assertEquals("", popular.get(2).getStationName());
        String request = fixture.lastRequestTo("/radio/feeds/popular.json");
        assertTrue(request, request.contains("network=bbc_radio_leeds") && request.contains("offset=10") && request.contains("limit=10"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theAllStationsListKeepsTheNationalStationsProgrammesOnly() {
        // The same reply gives only one programme here, because the all-stations list drops
        // programmes of stations that are not national.
        Page<Programme> popular = (Page<Programme>) fixture.outcome(services.createPanStationMostPopularTask(1, fixture.tasks));

        assertEquals(1, popular.size());
        assertEquals("m0001", popular.get(0).getId().stringValue());
        // The total stays at the server's 25 even after filtering, so it can exceed the number of
        // items that can be reached.
        assertEquals(25, popular.getTotalCount());
        assertTrue(fixture.lastRequestTo("/radio/feeds/popular.json").contains("offset=0"));
    }
}
