/*
 * Checks the listen-list service. FavouriteProgrammeServiceImpl is given the shared feed manager
 * and the base HTTP client from ClientProvider. It asks the favourites endpoint for one page in a
 * chosen sort order and parses the reply into a page of programmes. The favourites path is
 * answered with the same popular.json used by the most-popular tests.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;

/**
 * The listen list of the signed-in listener, from the favourites endpoint, through the app's HTTP
 * client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouriteProgrammeServiceTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture().serve("/radio/feeds/favourites.json", "popular.json");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theListenListIsPagedInTheChosenOrder() {
        // ClientProvider needs an Android context, which the fixture supplies under Robolectric.
        FavouriteProgrammeService services = new FavouriteProgrammeServiceImpl(fixture.feedManager, new ClientProvider(fixture.context).getBaseClient());

        Page<Programme> favourites = (Page<Programme>) fixture.outcome(
                services.createAllFavouriteProgrammesTask(fixture.tasks, 1, SortOrder.AVAILABLE_TO_DATE));

        assertEquals(3, favourites.size());
        // The order of the results is the fixture's order. The sort only changes the request, as
        // checked below.
        assertEquals("m0001", favourites.get(0).getId().stringValue());
        String request = fixture.lastRequestTo("/radio/feeds/favourites.json");
        // SortOrder.AVAILABLE_TO_DATE is sent as sort=available_to_date, and page 1 is sent as
        // offset=0, so pages are counted from 1 but offsets from 0.
        assertTrue(request, request.contains("sort=available_to_date") && request.contains("offset=0"));
    }
}
