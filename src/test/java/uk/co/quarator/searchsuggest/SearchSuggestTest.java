/*
 * Runs the search suggestion stack against a LocalServer. A SearchDebouncer feeds a
 * ThreadHoppingSearchService, which runs a NetworkSearchService on a single background thread and
 * returns results through a Handler. The server records every query string and picks its reply
 * from the q parameter. The tests check debouncing, how the request is encoded, how results are
 * parsed, and the names of failures. They also check SearchHistoryManager ordering, its cap and
 * its listener calls.
 */
package uk.co.quarator.searchsuggest;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import uk.co.quarator.http.LocalServer;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.searchsuggest.dispatch.HandlerScheduler;
import uk.co.quarator.searchsuggest.dispatch.PendingSearch;
import uk.co.quarator.searchsuggest.dispatch.SearchDebouncer;
import uk.co.quarator.searchsuggest.history.SearchHistoryManager;
import uk.co.quarator.searchsuggest.history.Suggestions;
import uk.co.quarator.searchsuggest.service.HandlerExecutor;
import uk.co.quarator.searchsuggest.service.JsonResultsParser;
import uk.co.quarator.searchsuggest.service.NetworkSearchService;
import uk.co.quarator.searchsuggest.service.SearchResult;
import uk.co.quarator.searchsuggest.service.SearchResults;
import uk.co.quarator.searchsuggest.service.ThreadHoppingSearchService;
import uk.co.quarator.searchsuggest.service.config.GroupLevelFilter;
import uk.co.quarator.searchsuggest.service.config.MediaTypeFilter;
import uk.co.quarator.searchsuggest.service.config.SearchRequestConfig;
import uk.co.quarator.searchsuggest.service.config.SiteFilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.quarator.http.LocalServer.reply;
import static uk.co.quarator.http.LocalServer.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchSuggestTest {
    /**
     * Three raw entries. The first test expects two parsed results: a Brand first, then one whose
     * type is UNKNOWN.
     */
    private static final String RESULTS = "{\"results\":["
            + "{\"uri\":\"urn:bbc:programmes:b006qykl\",\"group_uri\":\"urn:bbc:programmes:b006qj9z\","
            + "\"image_uri\":\"urn:bbc:imagepid:p01\",\"section\":{\"id\":\"radio4\"},\"title\":\"Today\",\"type\":\"Brand\"},"
            + "{\"uri\":\"https://elsewhere/x\",\"title\":\"dropped\"},"
            + "{\"uri\":\"urn:bbc:programmes:p02\",\"title\":\"Clip\",\"type\":\"clip\"}]}";
    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private LocalServer server;
    private SearchDebouncer<SearchResults> debouncer;

    @Before
    public void setUp() throws Exception {
        // The q parameter picks the reply: "broken" gets a malformed body, "empty" an empty 200,
        // "down" a 503, and anything else gets RESULTS.
        server = LocalServer.http().on("/suggest", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            if (query.contains("q=broken")) {
                reply(exchange, 200, "{not json");
            } else if (query.contains("q=empty")) {
                reply(exchange, 200, "");
            } else if (query.contains("q=down")) {
                reply(exchange, 503, "");
            } else {
                reply(exchange, 200, RESULTS);
            }
        });
        // As SearchResultItemSearchableProvider and SearchViewController join the service.
        SearchRequestConfig config = new SearchRequestConfig(new URL(server.url("/suggest")), "key 1",
                MediaTypeFilter.AUDIO, SiteFilter.ANY_CAT_SITE, GroupLevelFilter.TLEOS, Collections.singletonMap("rights", "mobile"));
        // The network call runs on its own single-thread executor. Callbacks come back through a
        // Handler bound to the test thread's looper.
        ThreadHoppingSearchService<SearchResults> service = new ThreadHoppingSearchService<>(
                NetworkSearchService.create(new OkHttpClientBuilder(RuntimeEnvironment.getApplication()).build(), config, new JsonResultsParser()),
                Executors.newSingleThreadExecutor(), new HandlerExecutor(new Handler()));
        // The delay is 250 ms and is scheduled on the main looper, so nothing is sent until the
        // test advances that looper's clock past it.
        debouncer = SearchDebouncer.create(service, 250, new HandlerScheduler(new Handler()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onlyTheLastOfQuickSearchesGoesOutAndItsResultsAreParsed() throws Exception {
        Object[] outcome = new Object[1];
        // Three searches are queued with no time between them, so each one replaces the last
        // before the delay runs out.
        for (String query : new String[]{"t", "to", "tod"}) {
            debouncer.searchDelayed(new PendingSearch<>(query, results -> outcome[0] = results, error -> outcome[0] = error));
        }
        // Advancing 300 ms passes the 250 ms delay once, so only "tod" is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> outcome[0] != null);

        // The single recorded query shows encoding: "key 1" becomes "key+1", the filters become
        // parameters, and ANY_CAT_SITE adds no parameter at all.
        assertEquals(Collections.singletonList("q=tod&apikey=key+1&category_media_type=audio&group_level=tleos&rights=mobile"), queries);
        SearchResults results = (SearchResults) outcome[0];
        assertEquals(2, results.size());
        SearchResult today = results.get(0);
        assertEquals("b006qykl", today.getPid());
        assertEquals("b006qj9z", today.getGroupPid());
        assertEquals("radio4", today.getStationId());
        assertEquals("Today", today.getTitle());
        // The entry has no synopsis, and the parser gives an empty string rather than null.
        assertEquals("", today.getSynopsis());
        assertEquals(SearchResult.ResultType.BRAND, today.getType());
        assertEquals(SearchResult.ResultType.UNKNOWN, results.get(1).getType());
    }

    @Test
    public void failedSearchesReportWhyTheyFailed() throws Exception {
        // The outcome's toString gives the failure name: 503 maps to INVALID_RESPONSE_CODE, a
        // malformed body to PARSE_ERROR.
        assertEquals("INVALID_RESPONSE_CODE", searchNow("down"));
        assertEquals("PARSE_ERROR", searchNow("broken"));
    }

    @Test
    public void anEmptyAnswerIsAParseError() throws Exception {
        // A 200 status with an empty body is still treated as a parse failure, not as an empty
        // list of results.
        assertEquals("PARSE_ERROR", searchNow("empty"));
    }

    @Test
    public void historyKeepsTheTenNewestDistinctTerms() throws Exception {
        SearchHistoryManager history = new SearchHistoryManager(RuntimeEnvironment.getApplication());
        List<Integer> notified = new ArrayList<>();
        history.addListener(suggestions -> notified.add(suggestions.size()));
        // Eleven distinct terms against a limit of ten. The assertions expect "term 1", the
        // oldest, to be gone.
        for (int i = 1; i <= 11; i++) {
            history.addSearch("term " + i);
            Thread.sleep(3);
        }
        // After trimming, this matches "term 5" ignoring case. It moves to the front with the new
        // casing and does not grow the list. That leaves TERM 5, term 11 … term 6, term 4, term 3,
        // term 2, so "term 2" sits at index 9.
        history.addSearch("  TERM 5 ");
        Suggestions suggestions = history.getSuggestions();
        assertEquals(10, suggestions.size());
        assertEquals("TERM 5", suggestions.termAt(0));
        assertEquals("term 11", suggestions.termAt(1));
        assertEquals("term 2", suggestions.termAt(9));

        history.clear();
        history.clear();
        assertEquals(0, history.getSuggestions().size());
        // 13 = 12 additions plus one clear, so clearing an already empty history must not notify
        // again.
        assertEquals(13, notified.size());
    }

    /**
     * Sends at once, without the delay, and returns the toString of either the results or the
     * error, whichever callback fires.
     */
    private String searchNow(String query) throws InterruptedException {
        Object[] outcome = new Object[1];
        debouncer.searchNow(new PendingSearch<>(query, results -> outcome[0] = results, error -> outcome[0] = error));
        waitFor(() -> outcome[0] != null);
        return outcome[0].toString();
    }
}
