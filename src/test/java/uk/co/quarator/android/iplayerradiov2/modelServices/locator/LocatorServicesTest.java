/*
 * Checks the locator service: a latitude and longitude become a locator request, and the reply
 * holds the local station, the first one it names, or no station at all.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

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

import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;

/**
 * The local station for a place, from the locator endpoint: the first station it names, if any.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocatorServicesTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        // The two replies are told apart by the latitude in the query: la=53.8 names a station and
        // la=0.0 names none.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/locator.json", "la=53.8", "locator.json")
                .serve("/radio/feeds/locator.json", "la=0.0", "locator-none.json");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theFirstStationNamedForThePlaceIsItsLocalStation() {
        LocatorServices services = new LocatorServicesImpl(fixture.feedManager);

        // The float 53.8f prints as 53.8 and -1.55f as -1.55, which is what makes the query match
        // the first fixture.
        Locator leeds = (Locator) fixture.outcome(services.createLocatorTask(53.8f, -1.55f, fixture.tasks));
        // 0f prints as 0.0 and matches the la=0.0 fixture, whose reply names no station.
        Locator sea = (Locator) fixture.outcome(services.createLocatorTask(0f, 0f, fixture.tasks));

        assertTrue(leeds.hasStationId());
        assertEquals("bbc_radio_leeds", leeds.getStationId().stringValue());
        // The whole request is matched, so the parameter order (lo before la) and the number
        // format both matter. The full request list is the failure message.
        assertTrue(fixture.requests.toString(), fixture.requests.contains("/radio/feeds/locator.json?lo=-1.55&la=53.8"));
        // A place with no station gives a Locator that reports none, not an error.
        assertFalse(sea.hasStationId());
    }
}
