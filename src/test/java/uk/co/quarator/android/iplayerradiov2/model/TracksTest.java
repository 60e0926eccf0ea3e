/*
 * Builds Track objects from small APS track list JSON documents parsed with Gson, and checks what
 * TrackUtil and Track derive from them. The checks cover artist and track display titles, release
 * details, the contributors left grouped by role, clock times worked out from a broadcast start,
 * and a round trip through TrackParceler. The clock test depends on the fixed version_offset that
 * track() puts on every event.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.OnAirElapsedTimeInfo;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackParceler;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps.APSTrackList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tracks made from a programme's track list document: display titles, the contributors left for
 * the track card, their place on the clock, and the parcel that carries them between screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TracksTest {

    /**
     * Wraps the segment in a one-event segment_events array with pid p1 and version_offset 90,
     * parses it and converts the first track. Every track here therefore starts 90 seconds into
     * its broadcast.
     */
    private static Track track(String segment) {
        String json = "{\"segment_events\": [{\"pid\": \"p1\", \"version_offset\": 90, \"segment\": " + segment + "}]}";
        return TrackUtil.getTrackFromAPSTrack(new Gson().fromJson(json, APSTrackList.class).tracks.get(0));
    }

    /**
     * Builds one contribution object; the role and name are inserted unescaped, so they must hold
     * no quotes.
     */
    private static String contribution(String role, String name) {
        return "{\"role\": \"" + role + "\", \"name\": \"" + name + "\"}";
    }

    @Test
    public void aPopTrackNamesItsPerformersAndFeaturedArtistsAndKeepsTheOthersForTheCard() {
        Track track = track("{\"record_id\": \"r1\", \"title\": \"Song\", \"release_title\": \"Album\", \"record_label\": \"Label\", \"duration\": 180, \"contributions\": ["
                + contribution("Performer", "A") + "," + contribution("Performer", "B") + ","
                + contribution("Featured Artist", "C") + "," + contribution("Producer", "D") + "," + contribution("Producer", "E") + "]}");

        // Two Performers are joined with " & ". The Featured Artist goes into the track title as "
        // (feat. C)" instead.
        assertEquals("A & B", track.getArtistDisplayTitle());
        assertEquals("Song (feat. C)", track.getTrackDisplayTitle());
        // release_title and record_label joined with ", ".
        assertEquals("Album, Label", track.getRecordReleaseDetails());
        // Only contributors not already named in the titles remain. Both Producers are grouped
        // under one role label.
        assertEquals("Producer: D, E", track.getContributorsStringGroupedByRole());
        assertEquals("r1", track.getRecordId());
        assertEquals("p1", track.getTrackSegmentEventPid());
    }

    @Test
    public void aClassicalTrackNamesOnlyItsComposers() {
        Track track = track("{\"title\": \"Symphony\", \"contributions\": ["
                + contribution("Composer", "X") + "," + contribution("Performer", "Y") + "," + contribution("Conductor", "Z") + "]}");

        // With a Composer present, only the composer is named as artist. Performer and Conductor
        // move to the card, one role per line, in the order given.
        assertEquals("X", track.getArtistDisplayTitle());
        assertEquals("Symphony", track.getTrackDisplayTitle());
        assertEquals("Performer: Y\nConductor: Z", track.getContributorsStringGroupedByRole());
        // The segment has no record_id, release_title or record_label, so both checks are false.
        assertFalse(track.hasRecordId());
        assertFalse(track.hasRecordReleaseDetails());
    }

    @Test
    public void aTrackListTrackIsPlacedOnTheClockFromTheBroadcastStart() {
        Track track = track("{\"title\": \"Song\", \"duration\": 180}");
        // A track list track has no on-air times until a broadcast start is given.
        assertFalse(track.hasOnAirTimeInfo());
        long now = System.currentTimeMillis();

        // The broadcast started 120 s ago. With version_offset 90 the track starts at now - 120 s
        // + 90 s = now - 30 s, and with duration 180 it ends at now - 30 s + 180 s = now + 150 s.
        track.updateStartAndEndTimeFromBroadcastStart(new Date(now - 120 * 1000));

        assertTrue(track.hasOnAirTimeInfo());
        assertEquals(now - 30 * 1000, track.getStartTime());
        assertEquals(now + 150 * 1000, track.getEndTime());
        // now lies between the start and the end, so the track counts as playing.
        assertTrue(new OnAirElapsedTimeInfo(track.getStartTime(), track.getEndTime()).isNowPlaying());
        // A slot from 10 to 7 minutes ago is over, and getMinsAgo counts from its start, giving
        // 10.
        OnAirElapsedTimeInfo earlier = new OnAirElapsedTimeInfo(now - 10 * 60 * 1000, now - 7 * 60 * 1000);
        assertFalse(earlier.isNowPlaying());
        assertEquals(10, earlier.getMinsAgo());
    }

    @Test
    public void aTrackKeepsItsTitlesAndContributorsThroughAParcel() {
        Track track = track("{\"record_id\": \"r1\", \"title\": \"Song\", \"contributions\": ["
                + contribution("Performer", "A") + "," + contribution("Producer", "D") + "]}");
        Parcel parcel = Parcel.obtain();
        new TrackParceler(track).writeToParcel(parcel, 0);
        // Rewinds the parcel after writing so that the reading parceler starts at the first field.
        parcel.setDataPosition(0);

        Track copy = new TrackParceler(parcel).getTrack();

        assertEquals("r1", copy.getRecordId());
        assertEquals("A", copy.getArtistDisplayTitle());
        assertEquals("Song", copy.getTrackDisplayTitle());
        assertEquals("Producer: D", copy.getContributorsStringGroupedByRole());
        // isSameTrack holds between the original and the copy, so whatever it compares survives
        // the parcel.
        assertTrue(TrackUtil.isSameTrack(track, copy));
    }
}
