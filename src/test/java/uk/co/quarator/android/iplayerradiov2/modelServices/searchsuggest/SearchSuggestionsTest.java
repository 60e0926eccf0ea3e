/*
 * Checks SearchResultItemSearchableProvider. A search for leeds goes to the suggest endpoint, and
 * the suggestions are joined with the served stations and podcasts before one result list is
 * delivered to the callback. The test does not assume one fixture.run() is enough: it alternates
 * run and a short sleep until a result arrives or 500 rounds pass. It then checks the merged
 * list's order and the query parameters that were sent.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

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

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.searchsuggest.service.SearchRequest;

/**
 * Search as you type: suggestions from the search-suggest endpoint, joined with the stations and
 * podcasts; a series suggestion that is a live podcast becomes that podcast, and podcasts whose
 * titles match are added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchSuggestionsTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture()
                .serve("/radio/feeds/stations.json", "stations.json")
                .serve("/radio/feeds/podcasts.json", "podcasts.json")
                .serve("/radio/feeds/suggest.json", "suggest.json");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void suggestionsAreJoinedWithStationsAndPodcasts() {
        // The provider is built straight from the fixture's feed manager, task queue and a
        // ClientProvider over the fixture context.
        SearchResultItemSearchableProvider provider =
                new SearchResultItemSearchableProvider(fixture.feedManager, fixture.tasks, new ClientProvider(fixture.context));
        final List<List<SearchResultItem>> results = new ArrayList<List<SearchResultItem>>();
        provider.getSearchResultItem2Searchable().search(new SearchRequest<List<SearchResultItem>>("leeds", results::add,
                error -> { throw new AssertionError(error); }));
        // At most 500 rounds; if nothing arrives, results.get(0) below fails with an index
        // exception instead of hanging.
        for (int wait = 0; results.isEmpty() && wait < 500; wait++) {
            fixture.run();
            ServicesFixture.sleep();
        }

        List<SearchResultItem> items = results.get(0);
        // The expected order mixes kinds: a brand joined to its station, a podcast, an episode
        // programme, then a title-matched podcast added last.
        assertEquals(4, items.size());
        assertEquals(Programme.Type.BRAND, items.get(0).getProgramme().getType());
        assertEquals("Radio 1", items.get(0).getProgramme().getStation().getShortTitle());
        assertTrue(items.get(1).isPodcast());
        assertEquals("breakfast", items.get(1).getPodcast().getId());
        assertEquals("e0009", items.get(2).getProgramme().getPid().stringValue());
        assertEquals("Leeds Talk", items.get(3).getPodcast().getTitle());
        String request = fixture.lastRequestTo("/radio/feeds/suggest.json");
        // The request string is the failure message, so a mismatch prints the whole query; it must
        // carry the query text, the apikey and rows=10.
        assertTrue(request, request.contains("q=leeds") && request.contains("apikey=suggest-key") && request.contains("rows=10"));
    }
}
