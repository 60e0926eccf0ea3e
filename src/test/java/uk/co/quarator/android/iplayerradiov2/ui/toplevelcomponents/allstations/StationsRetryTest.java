/*
 * Robolectric test of the stations list's retry. The stations document is taken away and answered
 * with status 500, and no categories are served, so the home screen shows its retry view. Then the
 * stations are put back from the copy read first and the categories are served. A tap on Retry
 * must load the stations and fetch the categories a second time. requests counts the server's
 * recorded requests that contain a given path.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

import standin.FeedServer;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * Retry: with the stations failing (500) and the categories missing at the start, the stations
 * list shows its failed-to-load view; once they are back, its Retry loads the stations again, and
 * the rest of the screen retries too (the menu's categories are fetched again).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StationsRetryTest {

    @Test
    public void retryLoadsTheStationsAndTheRestOfTheScreenAgain() throws Exception {
        // Read before the document is removed, so the same content can be served again for the
        // retry.
        String stations = new String(Files.readAllBytes(AppHost.documents().resolve("radio/stations.json")), "UTF-8");
        AppHost.document("radio/stations.json", null);
        // The ".status" document sets the response status for the stations path; it is cleared
        // before the stations are served again.
        AppHost.document("radio/stations.json.status", "500");
        FeedServer server = AppHost.server();
        MainActivity activity = BrowseHost.start();
        View home = AppHost.find(activity, HomeFragment.class).getView();
        View retry = home.findViewById(R.id.retry);
        AppHost.idleUntil(retry::isShown);
        AppHost.screenshot(activity, "stations-failed");

        AppHost.document("radio/stations.json.status", null);
        AppHost.document("radio/stations.json", stations);
        BrowseHost.serve("../categories.json", "categories.json");
        AppHost.tapOnScreen(retry);
        AppHost.idleUntil(() -> AppHost.hasText(home, "One") && !retry.isShown());
        // Two requests: one at start, when the categories were missing, and one made by the retry
        // of the rest of the screen.
        AppHost.idleUntil(() -> requests(server, "/radio/categories.json") == 2);
        AppHost.settle(500);
        AppHost.screenshot(activity, "stations-retried");
        assertEquals(2, requests(server, "/radio/categories.json"));
    }

    private static long requests(FeedServer server, String path) {
        // Counted by substring, so every recorded request containing the path counts, whatever its
        // query.
        return server.requests().stream().filter(request -> request.contains(path)).count();
    }
}
