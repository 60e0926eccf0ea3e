/*
 * Checks the track services against fixture feeds from ServicesFixture: a programme's track list
 * comes from the tracklist endpoint keyed by episode id, and the now-playing track comes from the
 * endpoint named after the station's outlet. The stations list is served because the now-playing
 * path uses the outlet id (bbc_radio_one_fm), not the station id given to the service. Each task
 * is run through fixture.outcome, which hands back whatever the task delivered, either the model
 * or its error.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

/**
 * Track lists of programmes from the tracklist endpoint, and the track now playing on a station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackServicesTest {

    /**
     * Owns the local feed server, the feed manager and the task queue that every service here is
     * built on, so it is stopped after each test.
     */
    private ServicesFixture fixture;
    private TrackServices services;

    @Before
    public void setUp() throws Exception {
        // Each serve call maps a request path to a fixture file. e0001 is answered with a music
        // tracklist and e0002 with a speech one, so one test can cover both the success and the
        // failure of the same task.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/tracklist/e0001.json", "tracklist.json")
                .serve("/radio/feeds/tracklist/e0002.json", "tracklist-speech.json")
                .serve("/radio/feeds/nowplaying/bbc_radio_one_fm.json", "nowplaying.json");
        services = new TrackServicesImpl(fixture.feedManager);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aProgrammesTrackListHoldsItsMusicOnly() {
        // outcome returns an Object, so it is cast to the list type the task is expected to
        // deliver.
        List<Track> tracks = (List<Track>) fixture.outcome(services.createTrackListTask(new ProgrammeId("e0001"), fixture.tasks));

        // Only two tracks are expected, matching the name's claim that the list keeps music only.
        assertEquals(2, tracks.size());
        assertEquals("rt1", tracks.get(0).getRecordId());
        assertEquals("Song Two", tracks.get(1).getTrackDisplayTitle());
        assertEquals("Artist B", tracks.get(1).getArtistDisplayTitle());
        // The speech-only programme gives no track list. The task ends in a DetailedDataException
        // rather than an empty list.
        assertTrue(fixture.outcome(services.createTrackListTask(new ProgrammeId("e0002"), fixture.tasks)) instanceof DetailedDataException);
    }

    @Test
    public void theTrackNowPlayingIsReadForTheStationsOutlet() {
        // Asked for bbc_radio_one, yet only the bbc_radio_one_fm now-playing path is served, so a
        // track here shows that the outlet was looked up first.
        Track track = (Track) fixture.outcome(services.createNowPlayingTask(new StationId("bbc_radio_one"), fixture.tasks));

        assertEquals("Song Two", track.getTrackDisplayTitle());
        assertEquals("t3", track.getTrackSegmentEventPid());
        // The start time is in epoch milliseconds and must equal the fixture's value.
        assertEquals(1588572000000L, track.getStartTime());
        assertEquals(30000, track.getMinTime());
    }
}
