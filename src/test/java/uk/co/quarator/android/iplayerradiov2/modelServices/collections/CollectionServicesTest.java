/*
 * Checks the collection services. Promotions for a highlights or station group come from the
 * navigation document. Each promotion's id type tells a collection, a brand or a plain promotion
 * apart. The same document answers which stations promote a collection. A collection's details
 * come from the collections feed keyed by pid, and its programmes from the collection-programmes
 * feed, with station names filled in from the stations list.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.collections;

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
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PromotionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;

/**
 * Collections: the promoted collections and brands of the highlights and station pages from the
 * navigation document, a collection's details, the stations that promote it, and its programmes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionServicesTest {

    private ServicesFixture fixture;
    private CollectionServices services;

    @Before
    public void setUp() throws Exception {
        // c0001 gets a full collection document and c0009 an empty one. Any other pid has no
        // fixture at all.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/navigation.json", "navigation.json")
                .serve("/radio/feeds/collections.json", "pid=c0001", "collections.json")
                .serve("/radio/feeds/collections.json", "pid=c0009", "collections-empty.json")
                .serve("/radio/feeds/collection-programmes.json", "programmes.json");
        // A fresh ProgrammeEntityCache per test keeps programmes loaded in one test from showing
        // up in another.
        services = new CollectionServicesImpl(fixture.feedManager, new ProgrammeEntityCache());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void highlightsPromoteCollectionsAndBrandsOfTheirOwnGroup() {
        List<NavigationPromotion> promotions = (List<NavigationPromotion>) fixture.outcome(
                services.createHighlightsCollectionsTask(GroupId.HIGHLIGHTS_GROUP_ID, fixture.tasks));

        assertEquals(3, promotions.size());
        // Promotions keep navigation order. The id is typed, so equality needs a CollectionId, not
        // a bare string.
        assertEquals(new CollectionId("c0001"), promotions.get(0).id);
        assertEquals("Best of", promotions.get(0).title);
        assertEquals(new BrandId("b0001"), promotions.get(1).id);
        // A third item that is neither a collection nor a brand still becomes a promotion with a
        // PromotionId.
        assertEquals(PromotionId.class, promotions.get(2).id.getClass());

        List<NavigationPromotion> leeds = (List<NavigationPromotion>) fixture.outcome(
                services.createHighlightsCollectionsTask(new GroupId("bbc_radio_leeds"), fixture.tasks));
        assertEquals(1, leeds.size());
        assertEquals(new CollectionId("c0002"), leeds.get(0).id);
        // A group with no promotions gives an empty list, not an error.
        assertTrue(((List<?>) fixture.outcome(services.createHighlightsCollectionsTask(new GroupId("bbc_radio_two"), fixture.tasks))).isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCollectionIsPromotedByTheStationGroupsThatHoldItButNotByTheHighlights() {
        List<StationId> stations = (List<StationId>) fixture.outcome(
                services.createStationsForCollectionTask(new CollectionId("c0001"), fixture.tasks));

        assertEquals(1, stations.size());
        assertEquals(new StationId("bbc_radio_one"), stations.get(0));
        // An unknown collection id ends in a DetailedDataException rather than an empty station
        // list.
        assertTrue(fixture.outcome(services.createStationsForCollectionTask(new CollectionId("c0404"), fixture.tasks))
                instanceof DetailedDataException);
    }

    @Test
    public void aCollectionsDetailsComeFromTheCollectionFeedAndAnUnknownOneIsAnError() {
        Collection collection = (Collection) fixture.outcome(services.createCollectionTask(new CollectionId("c0001"), fixture.tasks));

        assertEquals("The best bits", collection.shortSynopsis);
        // Only the end of the image template is checked, since the part before /c0001.jpg depends
        // on the server address.
        assertTrue(collection.imageTemplateUrl.endsWith("/c0001.jpg"));
        // The empty collections document for c0009 is an error rather than a blank Collection.
        assertTrue(fixture.outcome(services.createCollectionTask(new CollectionId("c0009"), fixture.tasks)) instanceof DetailedDataException);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCollectionsProgrammesCarryTheirStationNames() {
        Page<Programme> programmes = (Page<Programme>) fixture.outcome(services.createProgrammeListTask(new CollectionId("c0001"), 1, fixture.tasks));

        assertEquals(2, programmes.size());
        // The programme list resolves each programme's station to its display name, which is why
        // stations.json is served in setUp.
        assertEquals("Radio 1", programmes.get(0).getStationName());
    }
}
