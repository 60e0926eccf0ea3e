/*
 * Holds two search scenarios and a helper that other tests reuse. openFromSearch serves a
 * one-episode suggest document and the programme feed, submits a query, waits for the suggestion
 * row and taps it. It returns the programme page only once the page shows its synopsis. The
 * keyboard test marks the soft keyboard shown on the search field, then taps the top bar and,
 * later, the menu button. Robolectric's InputMethodManager shadow must then report the keyboard
 * hidden, and a click analytics request must be logged for each tap.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, picking a suggestion: the drawer's search button, a query typed and submitted, and the
 * tapped suggestion opens its programme's page; the menu, opened from the top bar while typing,
 * hides the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class SearchPickTest {

    @Test
    public void pickingASuggestionOpensItsPage() throws Exception {
        // openFromSearch returns the page only after it has loaded, so the assertions below do not
        // race the feed.
        MainActivity activity = BrowseHost.start();
        View page = openFromSearch(activity, "monday", "Monday");
        AppHost.screenshot(activity, "search-picked");
        // The id of the tapped suggestion must reach the programmes feed as its pid.
        assertTrue(AppHost.requested("/radio/feeds/programmes.json?pid=e0001"));
        // The page's texts become the failure message if the synopsis is missing.
        assertTrue(BrowseHost.texts(page), AppHost.hasText(page, "Monday in short"));
    }

    @Test
    public void theMenuOpenedWhileTypingHidesTheKeyboard() throws Exception {
        AppHost.document("radio/podcasts.json", "{\"podcasts\": []}");
        MainActivity activity = BrowseHost.start();
        BrowseHost.drawerControl(activity, R.id.search);
        BrowseHost.frames(activity, () -> AppHost.find(activity, SearchFragment.class) != null);
        View field = AppHost.find(activity, SearchFragment.class).getView().findViewById(R.id.search_src_text);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clears the request log so that the click analytics matched below can only come from
        // these taps, not from start-up.
        AppHost.server().requests().clear();

        // The keyboard up on the search field, as a device shows it when the field is tapped; then
        // the top bar (its title), and the menu button, each tapped.
        field.requestFocus();
        // The shadowed manager now reports the keyboard visible, so the false read later is caused
        // by the tap.
        keyboard.showSoftInput(field, 0);
        activity.findViewById(R.id.menu_bar).performClick();
        // The drawer's search control being shown means the menu has opened.
        BrowseHost.frames(activity, () -> activity.findViewById(R.id.navigation_bar).findViewById(R.id.search).isShown());
        AppHost.screenshot(activity, "search-menu-bar");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Analytics are matched as substrings ending in an ampersand, so an action name that only
        // begins with this one will not match.
        AppHost.idleUntil(() -> AppHost.requested("action_name=top_bar_click_action_name&"));

        // Back closes the drawer before the second round; the settle lets it finish.
        activity.onBackPressed();
        AppHost.settle(300);
        // The keyboard is shown again so the menu button's tap has something to hide.
        keyboard.showSoftInput(field, 0);
        activity.findViewById(R.id.menu).performClick();
        // Both conditions must hold in the same poll: the keyboard is hidden and the menu button's
        // analytics have been sent.
        AppHost.idleUntil(() -> !shadowOf(keyboard).isSoftInputVisible()
                && AppHost.requested("action_name=top_bar_menu_button_click_action_name&"));
    }

    /**
     * From the stations list: opens the drawer, taps search, submits the query and taps the
     * suggestion titled so; returns the programme page it opens (the test documents' episode e0001).
     */
    public static View openFromSearch(MainActivity activity, String query, String title) throws Exception {
        // A single episode suggestion. Its id matches the programme checked by callers, and the
        // query and title arguments must match its text for the wait and the tap to find the row.
        AppHost.document("radio/suggest.json", "{\"results\": [{\"uri\": \"urn:bbc:programmes:e0001\", \"type\": \"episode\","
                + " \"title\": \"Monday\", \"subtitle\": \"Breakfast\", \"section\": {\"id\": \"station_one\"}}]}");
        AppHost.document("radio/podcasts.json", "{\"podcasts\": []}");
        // Serves the programmes feed from its fixture file, so the page that opens can show the
        // synopsis awaited below.
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.drawerControl(activity, R.id.search);
        BrowseHost.frames(activity, () -> AppHost.find(activity, SearchFragment.class) != null);
        View screen = AppHost.find(activity, SearchFragment.class).getView();
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(query, true);
        // Runs the delayed search posted after the query was submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // withText returns null until a row with that title exists in the list.
        AppHost.idleUntil(() -> AppHost.withText(screen.findViewById(R.id.search_list_view), title) != null);
        AppHost.screenshot(activity, "search-suggestions");

        // Taps the suggestion's cell, not just its text, so the list's own selection path runs.
        BrowseHost.tapCell(screen.findViewById(R.id.search_list_view), title);
        // Both must hold: the fragment exists and its view shows the synopsis. This way the view
        // returned has loaded.
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Monday in short"));
        return AppHost.find(activity, OnDemandEntityFragment.class).getView();
    }
}
