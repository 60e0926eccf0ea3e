/*
 * Checks the categories tree and the category search. CategoriesServicesImpl reads the categories
 * document into top-level categories, each of which may hold narrower ones. SearchServicesImpl
 * turns a category id into an A–Z request: a genre is sent as its own genre parameter followed by
 * one for each narrower genre, and a format as a single format parameter. An id the categories do
 * not hold ends in an error.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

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

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoryType;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchServicesImpl;

/**
 * Categories: the genre and format tree from the categories document, and the programmes of a
 * category, found by its genre and the genres below it, or by its format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoriesServicesTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        // No services field is kept, because each test builds a different service on the shared
        // feed manager.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/categories.json", "categories.json")
                .serve("/radio/feeds/category-az.json", "programmes.json");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void categoriesAreLoadedWithTheirNarrowerCategories() {
        // Like the schedule task, the categories task is enqueued by hand and delivers to a
        // listener.
        TaskQueue<Categories> task = new CategoriesServicesImpl(fixture.feedManager).createCategoriesTask();
        List<Categories> loaded = new ArrayList<Categories>();
        task.setOnModelLoadedListener(loaded::add);
        task.setValidityChecker(() -> true);
        task.enqueue(fixture.tasks);
        fixture.run();

        Categories categories = loaded.get(0);
        assertEquals(2, categories.getCount());
        // findIndex looks up by id and returns the position in the top-level list: music at 0,
        // documentaries at 1.
        assertEquals(1, categories.findIndex("documentaries"));
        Category music = categories.getCategory(0);
        assertEquals(CategoryType.GENRE, music.getType());
        // Jazz is the second child of music, so the narrower genres keep their document order.
        // That same order appears in the search request below.
        assertEquals("Jazz", music.getChildCategories().getCategory(1).getTitle());
        assertEquals(CategoryType.FORMAT, categories.getCategory(1).getType());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCategorysProgrammesAreSearchedByGenreWithItsNarrowerGenresOrByFormat() {
        SearchServices search = new SearchServicesImpl(fixture.feedManager, new ProgrammeEntityCache(), null);

        // The page argument 1 asks for the first A–Z page.
        Page<Programme> music = (Page<Programme>) fixture.outcome(search.createCategorySearchAzTask("music", 1, fixture.tasks));
        // The request is read now because lastRequestTo gives only the latest request, and the
        // documentaries search next would replace it.
        String request = fixture.lastRequestTo("/radio/feeds/category-az.json");
        Page<Programme> docs = (Page<Programme>) fixture.outcome(search.createCategorySearchAzTask("documentaries", 1, fixture.tasks));

        assertEquals(2, music.size());
        assertEquals("Radio 1", music.get(0).getStationName());
        // A genre search lists the parent genre first and then each narrower genre in tree order,
        // all as repeated genre parameters.
        assertTrue(request, request.contains("genre=music&genre=music_rock&genre=music_jazz"));
        // documentaries is a FORMAT category, so it is searched by format and not by genre.
        assertTrue(fixture.lastRequestTo("/radio/feeds/category-az.json").contains("format=documentaries"));
        assertEquals(2, docs.size());
        // comedy is not in the served categories, so the search cannot be built and outcome yields
        // an Exception.
        Object unknown = fixture.outcome(search.createCategorySearchAzTask("comedy", 1, fixture.tasks));
        assertTrue(unknown instanceof Exception);
    }
}
