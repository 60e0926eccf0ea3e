/*
 * Drives the search screen end to end under Robolectric, with canned documents served through
 * AppHost. It opens search from the drawer, then types blanks, a real query and finally nothing.
 * After each query it advances the main looper's clock so the deferred request can run. AppHost's
 * log of requests shows whether the suggest endpoint was called. Screenshots record the results
 * and the history, and the last assertion measures the history row in density-independent pixels.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, the user's way in: the top bar's menu opens the navigation drawer, its search button, then
 * typing in the search field.
 * Only blanks typed start no request (the check the code makes); a query brings the suggestions of
 * the search-suggest endpoint, and a submitted query is kept in the history shown when the field
 * is emptied, each past query a row a finger can hit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class SearchJobTest {

    @Test
    public void searchShowsSuggestionsAndKeepsTheQueryInHistory() throws Exception {
        // One brand result. Its title is the text the results list must show once the query is
        // sent.
        AppHost.document("radio/suggest.json", "{\"results\": [{\"uri\": \"urn:bbc:programmes:b0001\", \"type\": \"brand\","
                + " \"title\": \"Breakfast Show\", \"subtitle\": \"Mornings\", \"section\": {\"id\": \"station_one\"}}]}");
        // The podcasts document is served empty, so that request is answered without adding
        // content.
        AppHost.document("radio/podcasts.json", "{\"podcasts\": []}");
        MainActivity activity = BrowseHost.start();
        // Lets the loads started at launch finish before the drawer is used.
        AppHost.settle(200);

        BrowseHost.drawerControl(activity, R.id.search);
        // Runs frames until the search fragment is attached; getView on the next line needs it.
        BrowseHost.frames(activity, () -> AppHost.find(activity, SearchFragment.class) != null);
        View screen = AppHost.find(activity, SearchFragment.class).getView();
        SearchView field = (SearchView) screen.findViewById(R.id.search_view);

        // Submit is false and the query is only blanks. After the pause and a settle, the log must
        // hold no suggest call, and the log's text becomes the failure message.
        field.setQuery("   ", false);
        typingPause();
        AppHost.settle(500);
        assertFalse(AppHost.server().requests().toString(), AppHost.requested("/radio/suggest.json"));

        // This query is submitted. The assertion checks the path and the q parameter separately,
        // so their place in the URL does not matter.
        field.setQuery("breakfast", true);
        typingPause();
        // Polls until the result's title appears anywhere under the search screen.
        AppHost.idleUntil(() -> AppHost.hasText(screen, "Breakfast Show"));
        assertTrue(AppHost.requested("/radio/suggest.json?") && AppHost.requested("q=breakfast"));
        AppHost.screenshot(activity, "search-results");

        // Emptying the field brings back the history list, where the query submitted above must
        // now be listed.
        field.setQuery("", false);
        AppHost.idleUntil(() -> AppHost.hasText(screen.findViewById(R.id.search_history), "breakfast"));
        AppHost.screenshot(activity, "search-history");
        // A past query is a row a finger can hit, its text inset from the screen's edge.
        View term = AppHost.withText(screen.findViewById(R.id.search_history), "breakfast");
        // Worked example: at density 2, the row (the text's parent) must be at least 96 px tall,
        // and the text's window x plus its left padding must reach at least 16 px.
        float dp = activity.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        term.getLocationInWindow(at);
        assertTrue(((View) term.getParent()).getHeight() >= 48 * dp && at[0] + term.getPaddingLeft() >= 8 * dp);
    }

    /** The search waits for a pause in the typing, by the main looper's clock. */
    private static void typingPause() {
        // Advancing the looper one second runs every task posted with a delay up to that time,
        // including the wait for the typing to pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
