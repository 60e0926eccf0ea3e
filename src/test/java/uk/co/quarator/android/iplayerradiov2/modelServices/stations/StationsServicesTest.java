/*
 * Checks StationsServicesImpl against a single canned stations feed. The stations list must parse
 * types, outlets and colours, and a lookup by id for a station not in the list must produce an
 * error outcome. Image URL tasks must build their paths under the versioned config URL. Each task
 * runs through fixture.outcome, which returns an Object that is either the model or the exception,
 * so the tests cast it or check its type.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;

/**
 * The stations list of the home screen, from the stations endpoint of the config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationsServicesTest {

    private ServicesFixture fixture;
    private StationsServices services;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture().serve("/radio/feeds/stations.json", "stations.json");
        services = new StationsServicesImpl(fixture.feedManager);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void loadsTheStationsWithTheirTypesOutletsAndConfiguredColours() {
        // Cast directly, so an error outcome here shows up as a ClassCastException.
        StationsList stations = (StationsList) fixture.outcome(services.createStationsTask(fixture.tasks));

        // Index 0 is the national station and index 1 the local one, in feed order.
        assertEquals(2, stations.getStationCount());
        assertEquals("Radio 1", stations.getStation(0).getShortTitle());
        assertEquals("BBC Radio Leeds", stations.getStation(1).getLongTitle());
        assertEquals(StationType.National, stations.getStation(0).getStationType());
        assertEquals(StationType.Local, stations.getStation(1).getStationType());
        assertEquals("bbc_radio_one_fm", stations.getStation(0).getOutletId().stringValue());
        // The colour is compared as the packed RGBA int that getRGBAValue returns.
        assertEquals(0x80112233, stations.getStation(0).getHexFillColour().getRGBAValue());
    }

    @Test
    public void aStationMissingFromTheListIsReportedAsAnError() {
        // bbc_radio_two is not in the served list, so the outcome is a DetailedDataException
        // instead of a station.
        Object outcome = fixture.outcome(services.createStationTask(new StationId("bbc_radio_two"), fixture.tasks));

        assertTrue(outcome instanceof DetailedDataException);
    }

    @Test
    public void localStationsShareTheLocalRadioImages() {
        // Two image types are asked for: the type picks the folder (rectangular against
        // circular/colour), and the station picks the file name.
        StationWithImageUrl leeds = (StationWithImageUrl) fixture.outcome(
                services.createStationWithImageUrlTask(StationImageType.RECTANGULAR, new StationId("bbc_radio_leeds"), fixture.tasks));
        StationWithImageUrl radioOne = (StationWithImageUrl) fixture.outcome(
                services.createStationWithImageUrlTask(StationImageType.CIRCULAR_COLOUR, new StationId("bbc_radio_one"), fixture.tasks));

        String images = ConfigUrls.getVersionedConfigUrl(fixture.context) + "/images/";
        // Leeds is a local station, so its image file is bbc_local_radio.png rather than one named
        // after it, while the station itself keeps its own id.
        assertEquals(images + "rectangular/mdpi/bbc_local_radio.png", leeds.getThumbnailImageUrl().toString());
        // The large image sits in a tv folder and is only checked by suffix.
        assertTrue(leeds.getLargeImageUrl().toString().endsWith("/images/tv/bbc_local_radio.png"));
        assertEquals(images + "circular/colour/mdpi/bbc_radio_one.png", radioOne.getThumbnailImageUrl().toString());
        assertEquals("bbc_radio_leeds", leeds.getStation().getId().stringValue());
    }
}
