/*
 * Builds PromotionServicesImpl from the fixture's feed manager and a fresh ProgrammeEntityCache.
 * The fixture answers the stations, promotions, programmes, images and collections documents.
 * loadFeaturedPromotions runs the featured task for page 1 through TaskQueue listeners and
 * fixture.run, fails if any error arrived and returns the promotions of the first page. One test
 * checks the order of the promotions and how each kind is filled in; the other checks that an
 * empty images answer still gives all three promotions.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;

/**
 * The featured promotions: a page of promotions from the promotions endpoint, filled in with their
 * programmes (with station names), web link images and collection details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionServicesTest {

    private ServicesFixture fixture;
    private PromotionServices services;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/promotions.json", "promotions.json")
                .serve("/radio/feeds/programmes.json", "programmes.json")
                .serve("/radio/feeds/images.json", "images.json")
                .serve("/radio/feeds/collections.json", "collections.json");
        services = new PromotionServicesImpl(fixture.feedManager, new ProgrammeEntityCache());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void promotionsAreFilledInWithTheirProgrammesImagesAndCollections() {
        List<Promotion> promotions = loadFeaturedPromotions();
        // the unavailable episode and the promotion of an unknown kind are left out
        assertEquals(3, promotions.size());
        Promotion episode = promotions.get(0);
        assertEquals("e0001", episode.getProgramme().getId().stringValue());
        assertEquals("Radio 1", episode.getProgramme().getStationName());
        // The episode promotion's image template is the same as its programme's.
        assertEquals(episode.getProgramme().getImageTemplateUrl(), episode.getImageTemplateUrl());
        Promotion collection = promotions.get(1);
        assertTrue(collection.isCollection());
        assertEquals("The best bits", collection.getShortSynopsis());
        // The collection's image template ends in the collection's pid image, c0001.jpg.
        assertTrue(collection.getImageTemplateUrl().endsWith("/c0001.jpg"));
        Promotion webLink = promotions.get(2);
        assertTrue(webLink.isWebLink());
        assertTrue(webLink.getImageTemplateUrl().endsWith("/w0001.jpg"));
        assertTrue(fixture.requests.contains("/radio/feeds/images.json?pid=w0001"));
    }

    @Test
    public void anEmptyImagesAnswerStillLoadsThePromotions() {
        fixture.serveText("/radio/feeds/images.json", "");
        assertEquals(3, loadFeaturedPromotions().size());
    }

    private List<Promotion> loadFeaturedPromotions() {
        // Asks for page 1 of the featured promotions.
        TaskQueue<Page<Promotion>> task = services.createFeaturedPanStationTask(1);
        List<Page<Promotion>> loaded = new ArrayList<Page<Promotion>>();
        List<BaseDataException> errors = new ArrayList<BaseDataException>();
        task.setOnModelLoadedListener(loaded::add);
        task.setOnErrorListener(errors::add);
        task.setValidityChecker(() -> true);
        task.enqueue(fixture.tasks);
        fixture.run();

        assertTrue(errors.isEmpty());
        return loaded.get(0).getModelList();
    }
}
